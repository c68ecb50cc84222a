/*
 * Rebuilds an undirected graph transition from a directed presentation transition, looking up both
 * endpoints in the location map that Mapper.composeFromPresentationModel builds.
 */
package statemachine.model.conversion.mapping.compose.factory.transition;

import java.util.Map;

import statemachine.interfaces.model.TransitionFactory;
import statemachine.model.elements.location.GraphLocation;
import statemachine.model.elements.transition.DiGraphTransition;
import statemachine.model.elements.transition.GraphTransition;

/**
 * Inverse of GraphTransitionAttributes: a transition between the mapped locations with a copy of the
 * attributes.
 */
public class GraphTransitionFactory implements TransitionFactory<GraphLocation, GraphTransition> {

	@Override
	public GraphTransition composeFromPresentationModel(Map<GraphLocation, GraphLocation> locationMap, DiGraphTransition tran) {
		// The source is passed first and the destination second; an endpoint missing from the map
		// is passed on as null, since HashMap.get returns null then.
		return new GraphTransition(locationMap.get(tran.getSource()), locationMap.get(tran.getDestination()),
				tran.getAttributes().getMap());
	}
}
