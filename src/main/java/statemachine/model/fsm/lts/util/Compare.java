package statemachine.model.fsm.lts.util;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import statemachine.model.elements.action.Action;
import statemachine.model.elements.location.LocationState;
import statemachine.model.elements.transition.ActionTransition;
import statemachine.model.fsm.lts.LtsDetModel;

public class Compare {

    /**
     * Breadth-first search over pairs of locations reached by the same actions from both start
     * locations. Returns null when every action in the alphabet is possible in both models or in
     * neither along every common trace, else the shortest trace whose last action is possible in
     * one model only.
     */
    public static TraceDiff compare(LtsDetModel model1, LtsDetModel model2, ImmutableSet<Action> alphabet) {
        Map<Map.Entry<LocationState, LocationState>, ImmutableList<Action>> visited = new HashMap<>();
        ArrayDeque<Map.Entry<LocationState, LocationState>> queue = new ArrayDeque<>();
        Map.Entry<LocationState, LocationState> start = Map.entry(model1.getStartLocation(), model2.getStartLocation());
        visited.put(start, ImmutableList.of());
        queue.add(start);
        while (!queue.isEmpty()) {
            Map.Entry<LocationState, LocationState> pair = queue.poll();
            ImmutableList<Action> trace = visited.get(pair);
            for (Action action : alphabet) {
                Optional<ActionTransition> t1 = model1.getTriggeredTransition(pair.getKey(), action);
                Optional<ActionTransition> t2 = model2.getTriggeredTransition(pair.getValue(), action);
                if (t1.isPresent() != t2.isPresent()) {
                    return new TraceDiff(trace, action, t1.isPresent());
                }
                if (t1.isPresent()) {
                    Map.Entry<LocationState, LocationState> next = Map.entry(t1.get().getDestination(), t2.get().getDestination());
                    if (!visited.containsKey(next)) {
                        visited.put(next, ImmutableList.<Action>builder().addAll(trace).add(action).build());
                        queue.add(next);
                    }
                }
            }
        }
        return null;
    }
}
