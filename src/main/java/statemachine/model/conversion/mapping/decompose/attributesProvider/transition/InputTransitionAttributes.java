/*
 * Describes a Moore-machine transition only by its input action name under "input"; the location's
 * output comes separately from the Moore location provider.
 */
package statemachine.model.conversion.mapping.decompose.attributesProvider.transition;

import statemachine.interfaces.model.AttributeProvider;
import statemachine.model.elements.transition.InputMooreTransition;
import statemachine.util.Attributes;

public class InputTransitionAttributes implements AttributeProvider<InputMooreTransition> {

    public InputTransitionAttributes() {
    }

    @Override
    public Attributes getAttributes(InputMooreTransition transition) {
        Attributes attributes = new Attributes();
        attributes.put("input", transition.getInput().getName());
        return attributes;
    }

}
