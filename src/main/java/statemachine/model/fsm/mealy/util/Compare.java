/*
 * Finds a shortest input word on which two deterministic Mealy models differ. It runs a
 * breadth-first search over pairs of locations, one per model, starting from their start
 * locations. A map from each reached pair to the word that first reached it doubles as the visited
 * set.
 */
package statemachine.model.fsm.mealy.util;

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
import statemachine.model.elements.location.LocationState;
import statemachine.model.elements.transition.MealyTransition;
import statemachine.model.fsm.mealy.MealyDetModel;

@NonNullByDefault
public class Compare {

    /**
     * Searches the product of both models breadth-first from their start locations, so the
     * returned difference has a shortest input word; null when no input word over inputs tells
     * the models apart. Both models refusing an input counts as agreeing.
     */
    public static @Nullable TraceDiff compare(final MealyDetModel model1, final MealyDetModel model2,
            final ImmutableSet<InputAction> inputs) {
        final Pair<LocationState, LocationState> start = Pair.with(model1.getStartLocation(), model2.getStartLocation());
        // Because the queue is FIFO, the first word stored for a pair is a shortest one, and it is
        // never replaced.
        final Map<Pair<LocationState, LocationState>, ImmutableList<InputAction>> word = new HashMap<>();
        final ArrayDeque<Pair<LocationState, LocationState>> queue = new ArrayDeque<>();
        word.put(start, ImmutableList.of());
        queue.add(start);
        while (!queue.isEmpty()) {
            final Pair<LocationState, LocationState> pair = queue.poll();
            for (InputAction input : inputs) {
                final Optional<MealyTransition> t1 = model1.getTriggeredTransition(pair.getValue0(), input);
                final Optional<MealyTransition> t2 = model2.getTriggeredTransition(pair.getValue1(), input);
                // A mismatch is either exactly one model having a transition, or both having one
                // with unequal outputs. For example, if after word [a] model 1 gives x on b and
                // model 2 refuses b, the result is TraceDiff([a], b, x, empty).
                if (t1.isPresent() != t2.isPresent()
                        || t1.isPresent() && !t1.get().getOutput().equals(t2.get().getOutput())) {
                    return new TraceDiff(word.get(pair), input, t1.map(MealyTransition::getOutput),
                            t2.map(MealyTransition::getOutput));
                }
                // If only t1 were present the check above would have returned, so t2 is present
                // here too.
                if (t1.isPresent()) {
                    final Pair<LocationState, LocationState> next = Pair.with(t1.get().getDestination(),
                            t2.get().getDestination());
                    if (!word.containsKey(next)) {
                        word.put(next, ImmutableList.<InputAction>builder().addAll(word.get(pair)).add(input).build());
                        queue.add(next);
                    }
                }
            }
        }
        // Pairs are finite and each is queued once, so the loop ends; null means no reachable pair
        // disagrees.
        return null;
    }
}
