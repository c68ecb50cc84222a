/*
 * Supplies a graph location's attributes by returning whatever the location's own getAttributes
 * call gives, with no keys added or dropped.
 */
package statemachine.model.conversion.mapping.decompose.attributesProvider.location;

import statemachine.interfaces.model.AttributeProvider;
import statemachine.model.elements.location.GraphLocation;
import statemachine.util.Attributes;

public class GraphLocationAttributes implements AttributeProvider<GraphLocation> {

    public GraphLocationAttributes() {
    }

    @Override
    public Attributes getAttributes(GraphLocation location) {
        return location.getAttributes();
    }

}
