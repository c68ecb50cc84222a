/*
 * A directed transition between plain locations, triggered by an input action; the base class
 * keeps the source, destination and action, and getInput returns that stored action.
 */
package statemachine.model.elements.transition;

import org.eclipse.jdt.annotation.NonNullByDefault;

import statemachine.interfaces.model.transitions.ModelInputTransition;
import statemachine.model.elements.action.InputAction;
import statemachine.model.elements.location.LocationState;

@NonNullByDefault
public class InputTransition extends BaseActionTransition<InputAction, LocationState> implements ModelInputTransition<InputAction, LocationState> {

	public InputTransition(LocationState source, LocationState destination, InputAction action) {
		super(source, destination, action);
	}

	/**
	 * Returns the action given to the constructor.
	 */
	@Override
	public InputAction getInput() {
		return action;
	}
}
