/*
 * Random walker over a nondeterministic IA. The current location, held by IaBaseWalker, moves
 * along a transition chosen uniformly among those matching the given input or output, using the
 * injected Random. The check methods ask whether any such transition exists, and stepTransition
 * moves along a given transition directly.
 */
package statemachine.model.fsm.ia.walker;

import com.google.common.collect.ImmutableList;

import java.util.Random;

import org.eclipse.jdt.annotation.NonNullByDefault;

import statemachine.interfaces.system.walker.StepInputOrOutput;
import statemachine.model.elements.action.InputAction;
import statemachine.model.elements.action.OutputAction;
import statemachine.model.elements.location.LocationState;
import statemachine.model.elements.transition.BaseDirectedTransition;
import statemachine.model.elements.transition.InputTransition;
import statemachine.model.elements.transition.OutputTransition;
import statemachine.model.fsm.ia.IaNonDetModel;

@NonNullByDefault
public class IaNonDetRandomWalker extends IaBaseWalker<IaNonDetModel>
		implements StepInputOrOutput<LocationState, InputAction, OutputAction> {

	/**
	 * Shared by both step methods; each step that has at least one match uses exactly one nextInt
	 * call.
	 */
	private final Random random;

	public IaNonDetRandomWalker(IaNonDetModel model, Random random) {
		super(model);
		this.random = random;
	}

	@Override
	public boolean checkInputPossible(InputAction action) {
		// True when at least one transition on action leaves the current location, however many
		// there are.
		return !model.getModelInputTransitions(currentLocation, action).isEmpty();
	}

	@Override
	public boolean checkOutputPossible(OutputAction action) {
		return !model.getModelOutputTransitions(currentLocation, action).isEmpty();
	}

	/**
	 * Takes one of the matching transitions, picked with the random generator; the location stays
	 * unchanged when there is none.
	 */
	@Override
	public void stepInput(InputAction action) {
		stepRandom(model.getModelInputTransitions(currentLocation, action).asList());
	}

	@Override
	public void stepOutput(OutputAction action) {
		stepRandom(model.getModelOutputTransitions(currentLocation, action).asList());
	}

	/**
	 * nextInt(size) gives 0 to size-1, so with three matches each is picked with equal chance. The
	 * list follows the set's iteration order, so a seeded Random repeats the same choices on the
	 * same model.
	 */
	private void stepRandom(ImmutableList<? extends BaseDirectedTransition<LocationState>> transitions) {
		if (!transitions.isEmpty()) {
			currentLocation = transitions.get(random.nextInt(transitions.size())).getDestination();
		}
	}

	/**
	 * Jumps to the destination without comparing the transition's source to the current location.
	 */
	public void stepTransition(InputTransition transition) {
		currentLocation = transition.getDestination();
	}

	public void stepTransition(OutputTransition transition) {
		currentLocation = transition.getDestination();
	}
}
