/*
 * Describes a Mealy transition with two entries, "input" and "output", each holding the matching
 * action's name; a transition carrying both keys is what the model type detector classifies as
 * MEALY.
 */
package statemachine.model.conversion.mapping.decompose.attributesProvider.transition;

import statemachine.interfaces.model.AttributeProvider;
import statemachine.model.elements.transition.MealyTransition;
import statemachine.util.Attributes;

public class MealyTransitionAttributes implements AttributeProvider<MealyTransition> {

    public MealyTransitionAttributes() {
    }

    @Override
    public Attributes getAttributes(MealyTransition transition) {
        Attributes attributes = new Attributes();
        attributes.put("input", transition.getInput().getName());
        attributes.put("output", transition.getOutput().getName());
        return attributes;
    }

}
