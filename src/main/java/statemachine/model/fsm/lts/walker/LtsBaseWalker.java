/*
 * Tracks a walker's position in an LTS model: the current location, plus the location a trace
 * starts from, which resetState returns to. Both begin at the model's start location.
 * setStartLocation moves both together, while setState moves only the current one, so a later
 * reset still goes back to the trace start.
 */
package statemachine.model.fsm.lts.walker;

import org.eclipse.jdt.annotation.NonNull;
import org.eclipse.jdt.annotation.NonNullByDefault;

import statemachine.interfaces.system.walker.CurrentState;
import statemachine.interfaces.system.walker.ResetState;
import statemachine.interfaces.system.walker.StartLocation;
import statemachine.model.elements.location.LocationState;
import statemachine.model.fsm.lts.LtsModel;

@NonNullByDefault
public abstract class LtsBaseWalker<M extends LtsModel> implements CurrentState<LocationState>, ResetState<LocationState>, StartLocation<LocationState> {

    protected LocationState currentLocation;
    protected LocationState traceStartLocation;
    protected M model;

    public LtsBaseWalker(final M model) {
        this.model = model;
        // The chained assignment gives both fields the same start location, so a reset before any
        // step leaves the walker where it is.
        currentLocation = traceStartLocation = model.getStartLocation();
    }

    public LocationState getLocation() {
        return currentLocation;
    }

    public @NonNull M getModel() {
        return model;
    }

    @Override
    public LocationState getState() {
        return currentLocation;
    }

    @Override
    public void setState(final LocationState state) {
        currentLocation = state;

    }

    @Override
    public void resetState() {
        currentLocation = traceStartLocation;

    }

    @Override
    public void setStartLocation(LocationState location) {
        traceStartLocation = location;
        currentLocation = location;

    }

}
