package statemachine.model.elements.transition;

import java.util.Optional;

import org.eclipse.jdt.annotation.NonNullByDefault;

import statemachine.interfaces.model.transitions.ModelMealyTransition;
import statemachine.model.elements.action.SymbolicInputAction;
import statemachine.model.elements.action.SymbolicOutputAction;
import statemachine.model.elements.location.Location;

/**
 * A transition of an extended Mealy machine: input, output (verdict), optional guard and optional
 * assignment, labelled e.g. "a(x) / b(y) [x > 0] {y := x}".
 */
@NonNullByDefault
public class SymbolicMealyTransition extends BaseDirectedTransition<Location>
		implements ModelMealyTransition<SymbolicInputAction, SymbolicOutputAction, Location> {

	private final SymbolicInputAction input;
	private final SymbolicOutputAction output;
	private final Optional<String> guard;
	private final Optional<String> assignment;

	public SymbolicMealyTransition(Location source, Location destination, SymbolicInputAction input,
			SymbolicOutputAction output, Optional<String> guard, Optional<String> assignment) {
		super(source, destination);
		this.input = input;
		this.output = output;
		this.guard = guard;
		this.assignment = assignment;
	}

	@Override
	public SymbolicInputAction getInput() {
		return input;
	}

	@Override
	public SymbolicOutputAction getOutput() {
		return output;
	}

	@Override
	public String getLabel() {
		return input + " / " + output + guard.map(g -> " [" + g + "]").orElse("")
				+ assignment.map(a -> " {" + a + "}").orElse("");
	}
}
