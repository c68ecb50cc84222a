package statemachine.model.algorithm;

import java.util.Map;

import statemachine.interfaces.model.locations.ModelLocation;
import statemachine.interfaces.model.transitions.ModelTransition;
import statemachine.model.algorithm.traversal.GraphTraverseInstruction;

/**
 * Callbacks that the breadth and depth first traversals drive. By default every node and edge is
 * traversed in model order, following the direction of directed transitions, and nothing else
 * happens.
 */
public interface GraphTraversalAlgorithm<L extends ModelLocation, T extends ModelTransition<L>> {

	default boolean ignoreDirection() {
		return false;
	}

	/**
	 * Whether the outgoing transitions of a location are visited in the order of their canonical
	 * comparator.
	 */
	default boolean doCanonicalTravel() {
		return false;
	}

	/** A traversal starts a new tree at this location. */
	default void startTreeNode(L location) {
	}

	default GraphTraverseInstruction discoverNode(L location) {
		return GraphTraverseInstruction.TRAVERSE;
	}

	default void preProcessNode(L location) {
	}

	default void postProcessNode(L location) {
	}

	default GraphTraverseInstruction discoverEdge(L source, T edge, L destination) {
		return GraphTraverseInstruction.TRAVERSE;
	}

	default void traverseTreeEdge(L source, T edge, L destination) {
	}

	/** Called when the depth first traversal returns over a tree edge, after destination is finished. */
	default void backTrackTreeEdge(L source, T edge, L destination) {
	}

	default void processBackEdge(L source, T edge, L destination) {
	}

	default void processForwardEdge(L source, T edge, L destination) {
	}

	default void processCrossEdge(L source, T edge, L destination) {
	}

	/** Called at the end of each traversed tree. */
	default void postProcess(Map<L, Integer> discoveryTime, Map<L, Integer> finishTime) {
	}
}
