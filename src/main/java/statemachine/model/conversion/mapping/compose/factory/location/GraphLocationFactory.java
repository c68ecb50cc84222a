package statemachine.model.conversion.mapping.compose.factory.location;

import statemachine.interfaces.model.LocationFactory;
import statemachine.model.elements.location.GraphLocation;

/**
 * Inverse of GraphLocationAttributes: a location with the same id and a copy of the attributes.
 */
public class GraphLocationFactory implements LocationFactory<GraphLocation> {

	@Override
	public GraphLocation composeFromPresentationModel(GraphLocation graphLocation) {
		return new GraphLocation(graphLocation.getId(), graphLocation.getAttributes().getMap());
	}
}
