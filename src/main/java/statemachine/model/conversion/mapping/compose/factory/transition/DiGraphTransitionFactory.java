package statemachine.model.conversion.mapping.compose.factory.transition;

import java.util.Map;

import statemachine.interfaces.model.TransitionFactory;
import statemachine.model.elements.location.GraphLocation;
import statemachine.model.elements.transition.DiGraphTransition;

/**
 * Inverse of DiGraphTransitionAttributes: a transition between the mapped locations with a copy of the
 * attributes.
 */
public class DiGraphTransitionFactory implements TransitionFactory<GraphLocation, DiGraphTransition> {

	@Override
	public DiGraphTransition composeFromPresentationModel(Map<GraphLocation, GraphLocation> locationMap, DiGraphTransition tran) {
		return new DiGraphTransition(locationMap.get(tran.getSource()), locationMap.get(tran.getDestination()),
				tran.getAttributes());
	}
}
