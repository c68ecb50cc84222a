/*
 * Tracks one current location while moving through an interface action model, starting at the
 * model's start location. currentLocation moves as the walker steps, while traceStartLocation is
 * where resetState returns to; setStartLocation changes both, and setState changes only the
 * current one.
 */
package statemachine.model.fsm.ia.walker;

import org.eclipse.jdt.annotation.NonNull;
import org.eclipse.jdt.annotation.NonNullByDefault;

import statemachine.interfaces.system.walker.CurrentState;
import statemachine.interfaces.system.walker.ResetState;
import statemachine.interfaces.system.walker.StartLocation;
import statemachine.model.elements.location.LocationState;
import statemachine.model.fsm.ia.IaModel;

@NonNullByDefault
public class IaBaseWalker<M extends IaModel>
		implements CurrentState<LocationState>, ResetState<LocationState>, StartLocation<LocationState> {
	protected LocationState currentLocation;

	/**
	 * Stays fixed while stepping; only setStartLocation changes it, so resetState can return here
	 * repeatedly.
	 */
	protected LocationState traceStartLocation;

	/** The interface action model which structure we examine with this walker. */
	protected M model;

	public IaBaseWalker(M model) {
		this.model = model;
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
	public void setState(LocationState state) {
		currentLocation = state;
	}

	@Override
	public void resetState() {
		currentLocation = this.traceStartLocation;
	}

	@Override
	public void setStartLocation(LocationState location) {
		this.traceStartLocation = location;
		this.currentLocation = location;
	}
}
