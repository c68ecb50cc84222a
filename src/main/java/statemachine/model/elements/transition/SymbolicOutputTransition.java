/*
 * An output transition between plain Location endpoints, taking a symbolic output action. It also
 * carries the SystemTriggeredOutputTransition marker, like the non-symbolic output transitions,
 * and getOutput returns the action stored by the base class.
 */
package statemachine.model.elements.transition;

import org.eclipse.jdt.annotation.NonNullByDefault;

import statemachine.interfaces.model.transitions.ModelOutputTransition;
import statemachine.interfaces.system.transitionmarkers.SystemTriggeredOutputTransition;
import statemachine.model.elements.action.SymbolicOutputAction;
import statemachine.model.elements.location.Location;

/**
 * A transition of an extended state machine, labelled by its symbolic action, e.g. "a(x)".
 */
@NonNullByDefault
public class SymbolicOutputTransition extends BaseActionTransition<SymbolicOutputAction, Location> implements ModelOutputTransition<SymbolicOutputAction, Location>, SystemTriggeredOutputTransition {

	public SymbolicOutputTransition(Location source, Location destination, SymbolicOutputAction action) {
		super(source, destination, action);
	}

	/**
	 * Returns the action given to the constructor.
	 */
	@Override
	public SymbolicOutputAction getOutput() {
		return action;
	}
}
