/*
 * Turns an interface-automaton transition into a one-entry attribute set whose key names the
 * transition kind, "input", "output" or "hidden", mapped to that transition's action name. The
 * kind is chosen by runtime type, checked in that order, so an object matching more than one kind
 * gets the first branch it matches.
 */
package statemachine.model.conversion.mapping.decompose.attributesProvider.transition;

import statemachine.interfaces.model.AttributeProvider;
import statemachine.model.elements.location.LocationState;
import statemachine.model.elements.transition.BaseDirectedTransition;
import statemachine.model.elements.transition.HiddenTransition;
import statemachine.model.elements.transition.InputTransition;
import statemachine.model.elements.transition.OutputTransition;
import statemachine.util.Attributes;

public class IaTransitionAttributes implements AttributeProvider<BaseDirectedTransition<LocationState>> {

    public IaTransitionAttributes() {
    }

    @Override
    public Attributes getAttributes(BaseDirectedTransition<LocationState> transition) {
        Attributes attributes = new Attributes();

        if (transition instanceof InputTransition) {
            InputTransition inputTransition = (InputTransition) transition;
            attributes.put("input", inputTransition.getInput().getName());
        } else if (transition instanceof OutputTransition) {
            OutputTransition outputTransition = (OutputTransition) transition;
            attributes.put("output", outputTransition.getOutput().getName());
        } else if (transition instanceof HiddenTransition) {
            HiddenTransition hiddenTransition = (HiddenTransition) transition;
            attributes.put("hidden", hiddenTransition.getHiddenAction().getName());
        } else {
            throw new RuntimeException("unsupported IA transition type: " + transition.getClass());
        }

        return attributes;
    }

}
