/*
 * A directed transition between plain locations, triggered by a hidden action; the base class
 * keeps the source, destination and action, and getHiddenAction returns that stored action.
 */
package statemachine.model.elements.transition;

import org.eclipse.jdt.annotation.NonNullByDefault;

import statemachine.interfaces.model.transitions.ModelHiddenTransition;
import statemachine.model.elements.action.HiddenAction;
import statemachine.model.elements.location.LocationState;

@NonNullByDefault
public class HiddenTransition extends BaseActionTransition<HiddenAction, LocationState> implements ModelHiddenTransition<HiddenAction, LocationState> {

	public HiddenTransition(LocationState source, LocationState destination, HiddenAction action) {
		super(source, destination, action);
	}

	/**
	 * Returns the action given to the constructor.
	 */
	@Override
	public HiddenAction getHiddenAction() {
		return action;
	}
}
