/*
 * Walks a deterministic Mealy model from a current location held by the base walker: each input
 * looks up at most one transition, moves to its destination and returns its output.
 */
package statemachine.model.fsm.mealy.walker;

import java.util.Optional;

import org.eclipse.jdt.annotation.NonNullByDefault;

import statemachine.model.elements.action.InputAction;
import statemachine.model.elements.action.OutputAction;
import statemachine.model.elements.transition.MealyTransition;
import statemachine.model.fsm.mealy.MealyDetModel;

@NonNullByDefault
public class MealyDetWalker extends MealyBaseWalker<MealyDetModel> {
	public MealyDetWalker(MealyDetModel model) {
		super(model);
	}

	public boolean checkInputPossible(InputAction action) {
		return model.getTriggeredTransition(currentLocation, action).isPresent();
	}

	/**
	 * Empty, and the location unchanged, when the current location has no transition for action.
	 */
	public Optional<OutputAction> stepInput(InputAction action) {
		// Optional.map runs stepTransition only when a transition exists, so moving and returning
		// the output happen together or not at all.
		return model.getTriggeredTransition(currentLocation, action).map(this::stepTransition);
	}

	public OutputAction stepTransition(MealyTransition transition) {
		currentLocation = transition.getDestination();
		return transition.getOutput();
	}
}
