/*
 * Finds a shortest input word on which two deterministic FAs disagree about acceptance. The
 * two-argument compare passes the union of both input alphabets to the three-argument form, which
 * walks pairs of locations breadth-first; step moves one side of a pair by one input, giving an
 * empty Optional where that side has no transition.
 */
package statemachine.model.fsm.fa.util;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import org.eclipse.jdt.annotation.NonNullByDefault;
import org.eclipse.jdt.annotation.Nullable;
import org.javatuples.Pair;

import statemachine.model.elements.action.InputAction;
import statemachine.model.elements.location.MooreLocationState;
import statemachine.model.elements.transition.InputMooreTransition;
import statemachine.model.fsm.fa.DfaModel;

@NonNullByDefault
public class Compare {

    /**
     * Compares the languages over the inputs of both FAs.
     */
    public static @Nullable TraceDiff compare(final DfaModel model1, final DfaModel model2) {
        // Sets.union gives a live view; immutableCopy fixes the set that the search iterates.
        return compare(model1, model2, Sets.union(model1.getInputAlphabet(), model2.getInputAlphabet()).immutableCopy());
    }

    /**
     * Searches the product of both FAs breadth-first from their start locations, an empty location
     * standing for the rejecting state a missing transition leads to, so the returned difference is
     * a shortest word over inputs accepted by one FA only; null when the accepted languages agree.
     */
    public static @Nullable TraceDiff compare(final DfaModel model1, final DfaModel model2,
            final ImmutableSet<InputAction> inputs) {
        final Pair<Optional<MooreLocationState>, Optional<MooreLocationState>> start = Pair
                .with(Optional.of(model1.getStartLocation()), Optional.of(model2.getStartLocation()));
        // The empty word is checked here, because the loop only tests pairs reached after at least
        // one input.
        if (model1.isAccepting(model1.getStartLocation()) != model2.isAccepting(model2.getStartLocation())) {
            return new TraceDiff(ImmutableList.of(), null, model1.isAccepting(model1.getStartLocation()),
                    model2.isAccepting(model2.getStartLocation()));
        }
        // Maps each reached pair to the first word that reached it; in breadth-first order that
        // word is a shortest one, and the map doubles as the visited set.
        final Map<Pair<Optional<MooreLocationState>, Optional<MooreLocationState>>, ImmutableList<InputAction>> word = new HashMap<>();
        final ArrayDeque<Pair<Optional<MooreLocationState>, Optional<MooreLocationState>>> queue = new ArrayDeque<>();
        word.put(start, ImmutableList.of());
        queue.add(start);
        while (!queue.isEmpty()) {
            final Pair<Optional<MooreLocationState>, Optional<MooreLocationState>> pair = queue.poll();
            for (InputAction input : inputs) {
                final Pair<Optional<MooreLocationState>, Optional<MooreLocationState>> next = Pair.with(
                        step(model1, pair.getValue0(), input), step(model2, pair.getValue1(), input));
                // An empty side counts as rejecting. For example, if model1 reaches an accepting
                // location on a while model2 has no a-transition, accepting1 is true and
                // accepting2 is false, giving the result a.
                final boolean accepting1 = next.getValue0().filter(model1::isAccepting).isPresent();
                final boolean accepting2 = next.getValue1().filter(model2::isAccepting).isPresent();
                if (accepting1 != accepting2) {
                    return new TraceDiff(word.get(pair), input, accepting1, accepting2);
                }
                // A pair with both sides empty is never queued, because both sides reject every
                // longer word.
                if ((next.getValue0().isPresent() || next.getValue1().isPresent()) && !word.containsKey(next)) {
                    word.put(next, ImmutableList.<InputAction>builder().addAll(word.get(pair)).add(input).build());
                    queue.add(next);
                }
            }
        }
        return null;
    }

    private static Optional<MooreLocationState> step(final DfaModel model, final Optional<MooreLocationState> location,
            final InputAction input) {
        return location.flatMap(l -> model.getTriggeredTransition(l, input)).map(InputMooreTransition::getDestination);
    }
}
