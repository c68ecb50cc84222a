/*
 * Steps a complete deterministic model one input at a time. Each step moves the cursor and returns
 * the output.
 */
package statemachine.model.fsm.mealy.walker;

import org.eclipse.jdt.annotation.NonNullByDefault;

import statemachine.model.elements.action.InputAction;
import statemachine.model.elements.action.OutputAction;
import statemachine.model.elements.transition.MealyTransition;
import statemachine.model.fsm.mealy.MealyDetEnabledModel;

/**
 * Walks a complete deterministic model, where every input gives exactly one output.
 */
@NonNullByDefault
public class MealyDetEnabledWalker extends MealyBaseWalker<MealyDetEnabledModel> {
	public MealyDetEnabledWalker(MealyDetEnabledModel model) {
		super(model);
	}

	public OutputAction stepInput(InputAction action) {
		// The transition is used without an emptiness check, which relies on the model having one
		// for every location and input.
		MealyTransition transition = model.getTriggeredTransition(currentLocation, action);
		currentLocation = transition.getDestination();
		return transition.getOutput();
	}
}
