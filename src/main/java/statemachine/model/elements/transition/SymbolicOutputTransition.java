package statemachine.model.elements.transition;

import java.util.Optional;

import org.eclipse.jdt.annotation.NonNullByDefault;

import statemachine.interfaces.model.transitions.ModelOutputTransition;
import statemachine.interfaces.system.transitionmarkers.SystemTriggeredOutputTransition;
import statemachine.model.elements.action.SymbolicOutputAction;
import statemachine.model.elements.location.Location;

/**
 * A transition of an extended state machine: an action with an optional guard and an optional
 * assignment, labelled e.g. "a(x) [x > 0] {y := x}".
 */
@NonNullByDefault
public class SymbolicOutputTransition extends BaseDirectedTransition<Location> implements ModelOutputTransition<SymbolicOutputAction, Location>, SystemTriggeredOutputTransition {

	private final SymbolicOutputAction action;
	private final Optional<String> guard;
	private final Optional<String> assignment;

	public SymbolicOutputTransition(Location source, Location destination, SymbolicOutputAction action, Optional<String> guard,
			Optional<String> assignment) {
		super(source, destination);
		this.action = action;
		this.guard = guard;
		this.assignment = assignment;
	}

	@Override
	public SymbolicOutputAction getOutput() {
		return action;
	}

	@Override
	public String getLabel() {
		return action + guard.map(g -> " [" + g + "]").orElse("") + assignment.map(a -> " {" + a + "}").orElse("");
	}
}
