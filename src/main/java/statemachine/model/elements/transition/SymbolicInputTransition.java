package statemachine.model.elements.transition;

import java.util.Optional;

import org.eclipse.jdt.annotation.NonNullByDefault;

import statemachine.interfaces.model.transitions.ModelInputTransition;
import statemachine.model.elements.action.SymbolicInputAction;
import statemachine.model.elements.location.Location;

/**
 * A transition of an extended state machine: an action with an optional guard and an optional
 * assignment, labelled e.g. "a(x) [x > 0] {y := x}".
 */
@NonNullByDefault
public class SymbolicInputTransition extends BaseDirectedTransition<Location> implements ModelInputTransition<SymbolicInputAction, Location> {

	private final SymbolicInputAction action;
	private final Optional<String> guard;
	private final Optional<String> assignment;

	public SymbolicInputTransition(Location source, Location destination, SymbolicInputAction action, Optional<String> guard,
			Optional<String> assignment) {
		super(source, destination);
		this.action = action;
		this.guard = guard;
		this.assignment = assignment;
	}

	@Override
	public SymbolicInputAction getInput() {
		return action;
	}

	@Override
	public String getLabel() {
		return action + guard.map(g -> " [" + g + "]").orElse("") + assignment.map(a -> " {" + a + "}").orElse("");
	}
}
