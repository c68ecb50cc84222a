/*
 * Turns one parsed presentation transition back into an IA transition. Both endpoints are looked
 * up in the location map built for the same graph. The first non-null of the input, output and
 * hidden attributes decides the transition kind and names its action, and a transition carrying
 * none of them is rejected.
 */
package statemachine.model.fsm.ia.file;

import java.util.Map;

import statemachine.interfaces.model.TransitionFactory;
import statemachine.model.elements.action.HiddenAction;
import statemachine.model.elements.action.InputAction;
import statemachine.model.elements.action.OutputAction;
import statemachine.model.elements.location.GraphLocation;
import statemachine.model.elements.location.LocationState;
import statemachine.model.elements.transition.BaseDirectedTransition;
import statemachine.model.elements.transition.DiGraphTransition;
import statemachine.model.elements.transition.HiddenTransition;
import statemachine.model.elements.transition.InputTransition;
import statemachine.model.elements.transition.OutputTransition;
import statemachine.util.Attributes;

/**
 * Makes an input, output or hidden transition from the presentation transition's "input",
 * "output" or "hidden" attribute, the inverse of IaTransitionAttributes.
 */
public class IaTransitionFactory implements TransitionFactory<LocationState, BaseDirectedTransition<LocationState>> {

	@Override
	public BaseDirectedTransition<LocationState> composeFromPresentationModel(Map<GraphLocation, LocationState> locationMap,
			DiGraphTransition tran) {
		// Map.get gives null for a graph location that is missing from locationMap; that value is
		// passed to the transition constructor as it is.
		LocationState src = locationMap.get(tran.getSource());
		LocationState dst = locationMap.get(tran.getDestination());
		Attributes attributes = tran.getAttributes();
		// The order of checks matters: a transition that has both an input and an output attribute
		// becomes an input transition, and hidden is used only when neither is present.
		if (attributes.get("input") != null) {
			return new InputTransition(src, dst, new InputAction(attributes.get("input")));
		} else if (attributes.get("output") != null) {
			return new OutputTransition(src, dst, new OutputAction(attributes.get("output")));
		} else if (attributes.get("hidden") != null) {
			return new HiddenTransition(src, dst, new HiddenAction(attributes.get("hidden")));
		}
		throw new IllegalArgumentException("IA transition without input, output or hidden action: " + tran);
	}
}
