/*
 * A directed transition between Moore locations, triggered by a hidden action; the base class
 * keeps the source, destination and action, and getHiddenAction hands that stored action to the
 * hidden-transition interface.
 */
package statemachine.model.elements.transition;

import org.eclipse.jdt.annotation.NonNullByDefault;

import statemachine.interfaces.model.transitions.ModelHiddenTransition;
import statemachine.model.elements.action.HiddenAction;
import statemachine.model.elements.location.MooreLocationState;

@NonNullByDefault
public class HiddenMooreTransition extends BaseActionTransition<HiddenAction, MooreLocationState> implements ModelHiddenTransition<HiddenAction, MooreLocationState> {

	public HiddenMooreTransition(MooreLocationState source, MooreLocationState destination, HiddenAction action) {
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
