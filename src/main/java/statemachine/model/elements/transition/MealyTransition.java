/*
 * A directed transition between plain locations that carries both an input and an output,
 * extending the directed base with just the endpoints. The two actions are stored here rather than
 * in an action base class, and both are used to build the label.
 */
package statemachine.model.elements.transition;

import org.eclipse.jdt.annotation.NonNullByDefault;

import statemachine.interfaces.model.transitions.ModelMealyTransition;
import statemachine.model.elements.action.InputAction;
import statemachine.model.elements.action.OutputAction;
import statemachine.model.elements.location.LocationState;

/**
 * A Mealy transition, triggered by an input and producing an output; labelled "a/x".
 */
@NonNullByDefault
public class MealyTransition extends BaseDirectedTransition<LocationState>
		implements ModelMealyTransition<InputAction, OutputAction, LocationState> {

	/**
	 * Both actions are fixed at construction; no setter changes them.
	 */
	private final InputAction input;
	private final OutputAction output;

	public MealyTransition(LocationState source, LocationState destination, InputAction input, OutputAction output) {
		super(source, destination);
		this.input = input;
		this.output = output;
	}

	@Override
	public InputAction getInput() {
		return input;
	}

	@Override
	public OutputAction getOutput() {
		return output;
	}

	@Override
	public String getLabel() {
		// Built from getName of each action, with no spaces around the slash; input a and output x
		// give "a/x". SymbolicMealyTransition instead joins toString values with " / ".
		return input.getName() + "/" + output.getName();
	}
}
