/*
 * Walks a nondeterministic Mealy model from a current location held by the base walker, picking
 * uniformly among the transitions enabled for an input and moving to the chosen one's destination.
 */
package statemachine.model.fsm.mealy.walker;

import com.google.common.collect.ImmutableList;

import java.util.Optional;
import java.util.Random;

import org.eclipse.jdt.annotation.NonNullByDefault;

import statemachine.model.elements.action.InputAction;
import statemachine.model.elements.action.OutputAction;
import statemachine.model.elements.transition.MealyTransition;
import statemachine.model.fsm.mealy.MealyNonDetModel;

/**
 * Walks a nondeterministic model, picking one of the enabled transitions with random.
 */
@NonNullByDefault
public class MealyNonDetRandomWalker extends MealyBaseWalker<MealyNonDetModel> {
	/**
	 * Supplied by the caller, so a seeded Random makes the choices repeatable.
	 */
	private final Random random;

	public MealyNonDetRandomWalker(MealyNonDetModel model, Random random) {
		super(model);
		this.random = random;
	}

	public boolean checkInputPossible(InputAction action) {
		return !model.getModelTransitions(currentLocation, action).isEmpty();
	}

	/**
	 * Empty, and the location unchanged, when the current location has no transition for action.
	 */
	public Optional<OutputAction> stepInput(InputAction action) {
		// asList gives index access to the set, so one transition can be chosen by position.
		ImmutableList<MealyTransition> transitions = model.getModelTransitions(currentLocation, action).asList();
		if (transitions.isEmpty()) {
			return Optional.empty();
		}
		// nextInt(size) is uniform over 0 to size-1; with three transitions, each is picked with
		// probability one third; the empty check above keeps size positive.
		return Optional.of(stepTransition(transitions.get(random.nextInt(transitions.size()))));
	}

	public OutputAction stepTransition(MealyTransition transition) {
		currentLocation = transition.getDestination();
		return transition.getOutput();
	}
}
