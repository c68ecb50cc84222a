/*
 * A directed transition between Moore locations, triggered by an input action; it is the
 * transition type that DfaModel looks up per location and input, and getInput returns the action
 * kept by the base class.
 */
package statemachine.model.elements.transition;

import org.eclipse.jdt.annotation.NonNullByDefault;

import statemachine.interfaces.model.transitions.ModelInputTransition;
import statemachine.model.elements.action.InputAction;
import statemachine.model.elements.location.MooreLocationState;

@NonNullByDefault
public class InputMooreTransition extends BaseActionTransition<InputAction, MooreLocationState> implements ModelInputTransition<InputAction, MooreLocationState> {

	public InputMooreTransition(MooreLocationState source, MooreLocationState destination, InputAction action) {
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
