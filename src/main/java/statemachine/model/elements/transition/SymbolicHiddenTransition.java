package statemachine.model.elements.transition;

import java.util.Optional;

import org.eclipse.jdt.annotation.NonNullByDefault;

import statemachine.interfaces.model.transitions.ModelHiddenTransition;
import statemachine.model.elements.action.SymbolicHiddenAction;
import statemachine.model.elements.location.Location;

/**
 * A transition of an extended state machine: an action with an optional guard and an optional
 * assignment, labelled e.g. "a(x) [x > 0] {y := x}".
 */
@NonNullByDefault
public class SymbolicHiddenTransition extends BaseDirectedTransition<Location> implements ModelHiddenTransition<SymbolicHiddenAction, Location> {

	private final SymbolicHiddenAction action;
	private final Optional<String> guard;
	private final Optional<String> assignment;

	public SymbolicHiddenTransition(Location source, Location destination, SymbolicHiddenAction action, Optional<String> guard,
			Optional<String> assignment) {
		super(source, destination);
		this.action = action;
		this.guard = guard;
		this.assignment = assignment;
	}

	@Override
	public SymbolicHiddenAction getHiddenAction() {
		return action;
	}

	@Override
	public String getLabel() {
		return action + guard.map(g -> " [" + g + "]").orElse("") + assignment.map(a -> " {" + a + "}").orElse("");
	}
}
