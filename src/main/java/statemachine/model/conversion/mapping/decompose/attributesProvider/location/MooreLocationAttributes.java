/*
 * Adds the location's output action name under "output" to the set built by the parent, so a Moore
 * location yields "descriptor" (only when set) plus "output".
 */
package statemachine.model.conversion.mapping.decompose.attributesProvider.location;

import statemachine.model.elements.action.OutputAction;
import statemachine.model.elements.location.BaseMooreLocation;
import statemachine.util.Attributes;

public class MooreLocationAttributes<L extends BaseMooreLocation<OutputAction>> extends LocationAttributes<L> {

    public MooreLocationAttributes() {
    }

    @Override
    public Attributes getAttributes(L location) {
        Attributes attributes = super.getAttributes(location);

        OutputAction output = location.getOutput();
        attributes.put("output", output.getName());

        return attributes;
    }

}
