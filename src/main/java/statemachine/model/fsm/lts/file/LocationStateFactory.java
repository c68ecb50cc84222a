package statemachine.model.fsm.lts.file;

import statemachine.interfaces.model.LocationFactory;
import statemachine.model.elements.location.GraphLocation;
import statemachine.model.elements.location.LocationState;

/**
 * Makes a LocationState with the presentation location's id and its "descriptor" attribute, if any.
 */
public class LocationStateFactory implements LocationFactory<LocationState> {

    @Override
    public LocationState composeFromPresentationModel(GraphLocation graphLocation) {
        return new LocationState(graphLocation.getId(), graphLocation.getAttributes().get("descriptor"));
    }
}
