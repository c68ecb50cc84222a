/*
 * Describes a labelled-transition-system transition by one entry, "action", holding its action's
 * name; the model type detector reads a transition attribute with this key as an LTS sign.
 */
package statemachine.model.conversion.mapping.decompose.attributesProvider.transition;

import statemachine.interfaces.model.AttributeProvider;
import statemachine.model.elements.transition.ActionTransition;
import statemachine.util.Attributes;

public class LtsTransitionAttributes implements AttributeProvider<ActionTransition> {

    public LtsTransitionAttributes() {
    }

    @Override
    public Attributes getAttributes(ActionTransition transition) {
        Attributes attributes = new Attributes();
        attributes.put("action", transition.getAction().getName());
        return attributes;
    }

}
