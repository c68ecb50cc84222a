/*
 * An input transition between plain Location endpoints, taking a symbolic input action. The base
 * class stores the endpoints and the action, and getInput returns that action, typed as the
 * symbolic subclass.
 */
package statemachine.model.elements.transition;

import org.eclipse.jdt.annotation.NonNullByDefault;

import statemachine.interfaces.model.transitions.ModelInputTransition;
import statemachine.model.elements.action.SymbolicInputAction;
import statemachine.model.elements.location.Location;

/**
 * A transition of an extended state machine, labelled by its symbolic action, e.g. "a(x)".
 */
@NonNullByDefault
public class SymbolicInputTransition extends BaseActionTransition<SymbolicInputAction, Location> implements ModelInputTransition<SymbolicInputAction, Location> {

	public SymbolicInputTransition(Location source, Location destination, SymbolicInputAction action) {
		super(source, destination, action);
	}

	/**
	 * Returns the action given to the constructor.
	 */
	@Override
	public SymbolicInputAction getInput() {
		return action;
	}
}
