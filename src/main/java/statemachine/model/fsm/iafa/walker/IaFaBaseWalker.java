/*
 * Tracks one current location in an IaFa model and asks the model whether that location is
 * accepting. The walker starts at the model's start location, and resetState returns it there.
 * getLocation and getState read the same field. setState overwrites that field without checking
 * that the state belongs to the model.
 */
package statemachine.model.fsm.iafa.walker;

import org.eclipse.jdt.annotation.NonNull;
import org.eclipse.jdt.annotation.NonNullByDefault;

import statemachine.interfaces.system.walker.Accepting;
import statemachine.interfaces.system.walker.CurrentState;
import statemachine.interfaces.system.walker.ResetState;
import statemachine.model.elements.location.MooreLocationState;
import statemachine.model.fsm.iafa.IaFaModel;

@NonNullByDefault
public class IaFaBaseWalker<M extends IaFaModel> implements CurrentState<MooreLocationState>, ResetState<MooreLocationState>, Accepting{

	protected MooreLocationState currentLocation;
	protected M model;
	
	public IaFaBaseWalker(M model) {
		this.model = model;
		currentLocation = model.getStartLocation();
	}
	
	public MooreLocationState getLocation(){
		return currentLocation;
	}
	
	public @NonNull M getModel(){
		return model;
	}
	
	@Override
	public MooreLocationState getState() {
		return currentLocation;
	}
	
	@Override
	public void setState(MooreLocationState state) {
		currentLocation = state;
	}
	
	@Override
	public void resetState() {
		currentLocation = model.getStartLocation();
	}
	
	@Override
	public boolean isAccepting() {
		return model.isAccepting(currentLocation);
	}
}
