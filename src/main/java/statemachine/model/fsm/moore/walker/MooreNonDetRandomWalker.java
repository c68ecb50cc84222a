/*
 * Walks a nondeterministic Moore model with a given Random. For the same model and inputs, a
 * Random with the same seed repeats the same choices.
 */
package statemachine.model.fsm.moore.walker;

import com.google.common.collect.ImmutableList;

import java.util.Optional;
import java.util.Random;

import org.eclipse.jdt.annotation.NonNullByDefault;

import statemachine.model.elements.action.InputAction;
import statemachine.model.elements.transition.InputMooreTransition;
import statemachine.model.fsm.moore.MooreNonDetModel;

/**
 * Walks a nondeterministic model, picking one of the enabled transitions with random.
 */
@NonNullByDefault
public class MooreNonDetRandomWalker extends MooreBaseWalker<MooreNonDetModel> {

    private final Random random;

    public MooreNonDetRandomWalker(final MooreNonDetModel model, final Random random) {
        super(model);
        this.random = random;
    }

    @Override
    protected Optional<InputMooreTransition> chooseTransition(final InputAction input) {
        final ImmutableList<InputMooreTransition> transitions = model.getModelTransitions(currentLocation, input).asList();
        // nextInt(size) picks an index from 0 to size-1, each equally likely; with three
        // transitions, each has chance 1/3. The empty case is handled first, since nextInt(0)
        // throws IllegalArgumentException.
        return transitions.isEmpty() ? Optional.empty() : Optional.of(transitions.get(random.nextInt(transitions.size())));
    }
}
