/*
 * Keeps a model and a cursor location that subclasses move when they step inputs. resetState sends
 * the cursor back to traceStartLocation, which setStartLocation can move away from the model's
 * start location.
 */
package statemachine.model.fsm.mealy.walker;

import org.eclipse.jdt.annotation.NonNull;
import org.eclipse.jdt.annotation.NonNullByDefault;

import statemachine.interfaces.system.walker.ResetState;
import statemachine.interfaces.system.walker.StartLocation;
import statemachine.model.elements.location.LocationState;
import statemachine.model.fsm.mealy.MealyModel;

@NonNullByDefault
public class MealyBaseWalker<M extends MealyModel>
		implements ResetState<LocationState>, StartLocation<LocationState> {
	protected LocationState currentLocation;

	/**
	 * The location resetState returns to, not necessarily the model's start location.
	 */
	protected LocationState traceStartLocation;

	/** The Mealy model which structure we examine with this walker. */
	protected M model;

	public MealyBaseWalker(M model) {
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
	public void resetState() {
		currentLocation = this.traceStartLocation;
	}

	@Override
	public void setStartLocation(LocationState location) {
		// Both fields change together, so a later reset returns to this location.
		this.traceStartLocation = location;
		this.currentLocation = location;
	}
}
