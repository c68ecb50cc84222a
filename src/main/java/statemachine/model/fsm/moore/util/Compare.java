/*
 * Finds an input word on which two deterministic Moore models give different outputs. It walks
 * pairs of locations, one from each model, that the same input word reaches. The word map records,
 * for each pair, the word that first reached it. The first mismatch becomes a TraceDiff.
 */
package statemachine.model.fsm.moore.util;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import org.eclipse.jdt.annotation.NonNullByDefault;
import org.eclipse.jdt.annotation.Nullable;
import org.javatuples.Pair;

import statemachine.model.elements.action.InputAction;
import statemachine.model.elements.action.OutputAction;
import statemachine.model.elements.location.MooreLocationState;
import statemachine.model.elements.transition.InputMooreTransition;
import statemachine.model.fsm.moore.MooreDetModel;

@NonNullByDefault
public class Compare {

    /**
     * Searches the product of both models breadth-first from their start locations, so the
     * returned difference has a shortest input word; null when no input word over inputs tells
     * the models apart. Both models refusing an input counts as agreeing.
     */
    public static @Nullable TraceDiff compare(final MooreDetModel model1, final MooreDetModel model2,
            final ImmutableSet<InputAction> inputs) {
        final Pair<MooreLocationState, MooreLocationState> start = Pair.with(model1.getStartLocation(),
                model2.getStartLocation());
        // Outputs differ before any input, so the difference has an empty word and no
        // discriminating input.
        if (!start.getValue0().getOutput().equals(start.getValue1().getOutput())) {
            return new TraceDiff(ImmutableList.of(), null, Optional.of(start.getValue0().getOutput()),
                    Optional.of(start.getValue1().getOutput()));
        }
        // Also serves as the visited set, so each pair is queued at most once and the search ends
        // after the reachable pairs.
        final Map<Pair<MooreLocationState, MooreLocationState>, ImmutableList<InputAction>> word = new HashMap<>();
        final ArrayDeque<Pair<MooreLocationState, MooreLocationState>> queue = new ArrayDeque<>();
        word.put(start, ImmutableList.of());
        queue.add(start);
        while (!queue.isEmpty()) {
            final Pair<MooreLocationState, MooreLocationState> pair = queue.poll();
            for (InputAction input : inputs) {
                final Optional<MooreLocationState> dst1 = model1.getTriggeredTransition(pair.getValue0(), input)
                        .map(InputMooreTransition::getDestination);
                final Optional<MooreLocationState> dst2 = model2.getTriggeredTransition(pair.getValue1(), input)
                        .map(InputMooreTransition::getDestination);
                final Optional<OutputAction> output1 = dst1.map(MooreLocationState::getOutput);
                final Optional<OutputAction> output2 = dst2.map(MooreLocationState::getOutput);
                // Optional equality treats two empty values as equal. For example, x against an
                // empty value, when only model1 has a transition, is a difference.
                if (!output1.equals(output2)) {
                    return new TraceDiff(word.get(pair), input, output1, output2);
                }
                // dst2 is present here as well, since output1 is present only with dst1 and equals
                // output2.
                if (dst1.isPresent()) {
                    final Pair<MooreLocationState, MooreLocationState> next = Pair.with(dst1.get(), dst2.get());
                    if (!word.containsKey(next)) {
                        // The new word extends the pair's word, e.g. [a] with input b gives [a,
                        // b].
                        word.put(next, ImmutableList.<InputAction>builder().addAll(word.get(pair)).add(input).build());
                        queue.add(next);
                    }
                }
            }
        }
        // Every reachable pair agreed on every input.
        return null;
    }
}
