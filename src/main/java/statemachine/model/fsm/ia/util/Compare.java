/*
 * Looks for a difference in enabled inputs and outputs between two deterministic IAs, over a given
 * action set. compare walks both models in lockstep from their start locations, and step maps each
 * action to the matching deterministic lookup. The first action that is enabled in exactly one of
 * the models ends the search with a TraceDiff.
 */
package statemachine.model.fsm.ia.util;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import statemachine.model.elements.action.BaseActionType;
import statemachine.model.elements.action.InputAction;
import statemachine.model.elements.action.OutputAction;
import statemachine.model.elements.location.LocationState;
import statemachine.model.elements.transition.BaseDirectedTransition;
import statemachine.model.fsm.ia.IaDetModel;

public class Compare {

	/**
	 * Breadth-first search over pairs of locations reached by the same inputs and outputs from both
	 * start locations. Returns null when no input or output is possible in one model only along a
	 * common trace, else the shortest such trace.
	 */
	public static TraceDiff compare(IaDetModel model1, IaDetModel model2, ImmutableSet<InputAction> inputs,
			ImmutableSet<OutputAction> outputs) {
		// Serves both as the seen-set and as the record of the trace that first reached each pair.
		// Each pair is enqueued once, so the loop ends after at most one visit per reachable pair.
		Map<Map.Entry<LocationState, LocationState>, ImmutableList<BaseActionType>> visited = new HashMap<>();
		ArrayDeque<Map.Entry<LocationState, LocationState>> queue = new ArrayDeque<>();
		Map.Entry<LocationState, LocationState> start = Map.entry(model1.getStartLocation(), model2.getStartLocation());
		visited.put(start, ImmutableList.of());
		queue.add(start);
		// At each pair, inputs are tried before outputs; this decides which difference is reported
		// when one pair has several.
		ImmutableList<BaseActionType> actions = ImmutableList.<BaseActionType>builder().addAll(inputs).addAll(outputs).build();
		while (!queue.isEmpty()) {
			Map.Entry<LocationState, LocationState> pair = queue.poll();
			ImmutableList<BaseActionType> trace = visited.get(pair);
			for (BaseActionType action : actions) {
				Optional<? extends BaseDirectedTransition<LocationState>> t1 = step(model1, pair.getKey(), action);
				Optional<? extends BaseDirectedTransition<LocationState>> t2 = step(model2, pair.getValue(), action);
				// For example, if model1 allows input a at its start and model2 does not, the
				// result is an empty trace with a as the discriminating action.
				if (t1.isPresent() != t2.isPresent()) {
					return new TraceDiff(trace, action);
				}
				if (t1.isPresent()) {
					// t2 is present here as well, since the check above found both presences
					// equal.
					Map.Entry<LocationState, LocationState> next = Map.entry(t1.get().getDestination(), t2.get().getDestination());
					if (!visited.containsKey(next)) {
						visited.put(next, ImmutableList.<BaseActionType>builder().addAll(trace).add(action).build());
						queue.add(next);
					}
				}
			}
		}
		return null;
	}

	private static Optional<? extends BaseDirectedTransition<LocationState>> step(IaDetModel model, LocationState location,
			BaseActionType action) {
		// Any action that is not an InputAction is cast to OutputAction; the action list in
		// compare holds only those two kinds.
		return action instanceof InputAction ? model.getTriggeredTransition(location, (InputAction) action)
				: model.getSystemTransition(location, (OutputAction) action);
	}
}
