/*
 * Random walker over an NFA. For each input, chooseTransition lists every transition the model has
 * from the current location on that input. It then picks one of them uniformly with the injected
 * Random, so a seeded Random repeats the same choices for the same inputs.
 */
package statemachine.model.fsm.fa.walker;

import com.google.common.collect.ImmutableList;

import java.util.Optional;
import java.util.Random;

import org.eclipse.jdt.annotation.NonNullByDefault;

import statemachine.model.elements.action.InputAction;
import statemachine.model.elements.transition.InputMooreTransition;
import statemachine.model.fsm.fa.NfaModel;

/**
 * Walks a nondeterministic FA, picking one of the enabled transitions with random.
 */
@NonNullByDefault
public class FaNonDetRandomWalker extends FaBaseWalker<NfaModel> {

    private final Random random;

    public FaNonDetRandomWalker(final NfaModel model, final Random random) {
        super(model);
        this.random = random;
    }

    @Override
    protected Optional<InputMooreTransition> chooseTransition(final InputAction input) {
        // asList keeps the set's iteration order, so a given index always names the same
        // transition of a given model.
        final ImmutableList<InputMooreTransition> transitions = model.getModelTransitions(currentLocation, input).asList();
        // An empty list gives an empty Optional. Otherwise nextInt(size) gives an index from 0 to
        // size-1; with three transitions that is 0, 1 or 2.
        return transitions.isEmpty() ? Optional.empty() : Optional.of(transitions.get(random.nextInt(transitions.size())));
    }
}
