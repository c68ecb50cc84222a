/*
 * A Mealy-style transition between plain Location endpoints, holding a symbolic input and a
 * symbolic output in its own fields, on top of the directed base class that keeps only the
 * endpoints.
 */
package statemachine.model.elements.transition;

import org.eclipse.jdt.annotation.NonNullByDefault;

import statemachine.interfaces.model.transitions.ModelMealyTransition;
import statemachine.model.elements.action.SymbolicInputAction;
import statemachine.model.elements.action.SymbolicOutputAction;
import statemachine.model.elements.location.Location;

/**
 * A transition of an extended Mealy machine: an input and an output (verdict), labelled e.g.
 * "a(x) / b(y)".
 */
@NonNullByDefault
public class SymbolicMealyTransition extends BaseDirectedTransition<Location>
		implements ModelMealyTransition<SymbolicInputAction, SymbolicOutputAction, Location> {

	/**
	 * Fixed at construction; getLabel and the getters read them unchanged.
	 */
	private final SymbolicInputAction input;
	private final SymbolicOutputAction output;

	public SymbolicMealyTransition(Location source, Location destination, SymbolicInputAction input,
			SymbolicOutputAction output) {
		super(source, destination);
		this.input = input;
		this.output = output;
	}

	@Override
	public SymbolicInputAction getInput() {
		return input;
	}

	@Override
	public SymbolicOutputAction getOutput() {
		return output;
	}

	/**
	 * Unlike MealyTransition, it uses each action's toString rather than getName, with spaces
	 * around the slash.
	 */
	@Override
	public String getLabel() {
		return input + " / " + output;
	}
}
