/*
 * A hidden-action transition between plain Location endpoints, taking a symbolic action. The base
 * class stores the source, destination and action, and getHiddenAction returns that action, typed
 * as the symbolic subclass.
 */
package statemachine.model.elements.transition;

import org.eclipse.jdt.annotation.NonNullByDefault;

import statemachine.interfaces.model.transitions.ModelHiddenTransition;
import statemachine.model.elements.action.SymbolicHiddenAction;
import statemachine.model.elements.location.Location;

/**
 * A transition of an extended state machine, labelled by its symbolic action, e.g. "a(x)".
 */
@NonNullByDefault
public class SymbolicHiddenTransition extends BaseActionTransition<SymbolicHiddenAction, Location> implements ModelHiddenTransition<SymbolicHiddenAction, Location> {

	public SymbolicHiddenTransition(Location source, Location destination, SymbolicHiddenAction action) {
		super(source, destination, action);
	}

	/**
	 * Returns the action given to the constructor.
	 */
	@Override
	public SymbolicHiddenAction getHiddenAction() {
		return action;
	}
}
