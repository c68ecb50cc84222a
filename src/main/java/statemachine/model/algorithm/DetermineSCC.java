/*
 * Runs Tarjan's algorithm as callbacks of a depth first traversal over all locations. index keeps
 * each location's discovery number, low the smallest index reachable from its subtree through an
 * edge to a location still on the stack, and stack the locations not yet placed in a component. A
 * component is popped off the stack when its root finishes.
 */
package statemachine.model.algorithm;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;

import statemachine.interfaces.model.locations.ModelLocation;
import statemachine.interfaces.model.transitions.ModelDirectedTransition;
import statemachine.interfaces.model.types.ModelDirectedGraph;
import statemachine.model.algorithm.traversal.DepthFirstGraphTraversal;

/**
 * Strongly connected components (Tarjan) of a directed graph.
 */
public class DetermineSCC {

	/**
	 * @param startLocation where the depth first traversal starts; locations it does not reach are
	 *                      traversed afterwards
	 * @return every strongly connected component, each a set of locations
	 */
	public static <L extends ModelLocation, T extends ModelDirectedTransition<L>> HashSet<HashSet<L>> execute(
			ModelDirectedGraph<L, T> graph, L startLocation) {
		HashSet<HashSet<L>> sccs = new HashSet<>();
		HashMap<L, Integer> index = new HashMap<>();
		HashMap<L, Integer> low = new HashMap<>();
		Deque<L> stack = new ArrayDeque<>();
		DepthFirstGraphTraversal.traverseAll(graph, startLocation, new GraphTraversalAlgorithm<L, T>() {
			@Override
			public void preProcessNode(L location) {
				// The size is read before the put, so low starts equal to the location's own
				// index, and the first location gets 0.
				low.put(location, index.size());
				index.put(location, index.size());
				stack.push(location);
			}
			@Override
			public void backTrackTreeEdge(L source, T edge, L destination) {
				// Once the child is finished, the parent takes over anything lower the child could
				// reach.
				low.merge(source, low.get(destination), Math::min);
			}
			@Override
			public void processBackEdge(L source, T edge, L destination) {
				reach(source, destination);
			}
			@Override
			public void processForwardEdge(L source, T edge, L destination) {
				reach(source, destination);
			}
			@Override
			public void processCrossEdge(L source, T edge, L destination) {
				reach(source, destination);
			}
			private void reach(L source, L destination) {
				// Locations already popped belong to a finished component and must not lower low.
				if (stack.contains(destination)) {
					low.merge(source, index.get(destination), Math::min);
				}
			}
			@Override
			public void postProcessNode(L location) {
				// Example: for A→B→A, A gets 0 and B gets 1, and the back edge sets B's low to 0.
				// B finishes with low 0 ≠ 1 and stays on the stack. A finishes with 0 = 0 and pops
				// B and A together.
				if (low.get(location).equals(index.get(location))) {
					HashSet<L> scc = new HashSet<>();
					L member;
					do {
						member = stack.pop();
						scc.add(member);
					} while (!member.equals(location));
					sccs.add(scc);
				}
			}
		});
		return sccs;
	}
}
