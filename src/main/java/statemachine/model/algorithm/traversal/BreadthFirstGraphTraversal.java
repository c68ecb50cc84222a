/*
 * Runs a breadth first traversal over a ModelGraph and reports each node and edge to a
 * GraphTraversalAlgorithm callback, which answers per node or edge whether to traverse, skip or
 * abort. Each static entry point builds one instance, which colors every location WHITE, and then
 * calls doBreadthFirstTraversalFromNode once per tree. Colors, discovery and finish times and the
 * time counter are shared by all trees of one run. discoverAndTravelNode examines a node's
 * transitions and queues the ones answered TRAVERSE. The main loop dequeues them and sorts each
 * into a tree, back or cross edge by the destination's color.
 */
package statemachine.model.algorithm.traversal;

import com.google.common.collect.ImmutableSetMultimap;
import com.google.common.collect.Iterables;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Queue;

import org.javatuples.Pair;

import statemachine.interfaces.model.locations.ModelLocation;
import statemachine.interfaces.model.transitions.ModelDirectedTransition;
import statemachine.interfaces.model.transitions.ModelTransition;
import statemachine.interfaces.model.types.ModelGraph;
import statemachine.model.algorithm.GraphTraversalAlgorithm;

public class BreadthFirstGraphTraversal<L extends ModelLocation, T extends ModelTransition<L>> {

	/**
	 * Pairs of source location and transition, in the order discoverAndTravelNode accepted them;
	 * the source is kept because the far end of an undirected transition depends on which end it
	 * was reached from.
	 */
	private Queue<Pair<L, T>> edgeQueue = new ArrayDeque<>();
	private HashSet<T> isQueued = new HashSet<>();

	private HashMap<L, GraphNodeColor> node2color = new HashMap<>();
	private HashMap<L, Integer> node2discoveryTime = new HashMap<>();
	private HashMap<L, Integer> node2finishTime = new HashMap<>();

	private int time = 0;

	private ModelGraph<L, T> model;

	/**
	 * Each transition filed under both of its endpoints; built only when direction is ignored,
	 * otherwise left null.
	 */
	private ImmutableSetMultimap<L, T> node2undirectedTransition;

	private boolean ignoreDirection;

	private BreadthFirstGraphTraversal(ModelGraph<L, T> model, boolean ignoreDirection) {

		this.model = model;
		this.ignoreDirection = ignoreDirection;

		this.model.getLocations().stream().forEach(location -> node2color.put(location, GraphNodeColor.WHITE));

		// The first transition's type alone decides direction handling; a model without
		// transitions has no direction to ignore.
		T t = Iterables.getFirst(this.model.getModelTransitions(), null);

		// With direction handling off, node2undirectedTransition stays null and
		// getModelTransitions reads the model instead.
		if (!(t instanceof ModelDirectedTransition)) {
			this.ignoreDirection = false;
		}

		if (this.ignoreDirection) {
			ImmutableSetMultimap.Builder<L, T> loc2transBuilder = new ImmutableSetMultimap.Builder<>();
			// A self-loop is filed only once under its location, since a set multimap keeps one
			// copy of a repeated pair.
			for (L node : this.model.getLocations()) {
				for (T directedTransition : model.getModelTransitions(node)) {
					Pair<L, L> nodes = directedTransition.getLocations();
					loc2transBuilder.put(nodes.getValue0(), directedTransition);
					loc2transBuilder.put(nodes.getValue1(), directedTransition);
				}
			}
			node2undirectedTransition = loc2transBuilder.build();

		}
	}

	/**
	 * Restarts from every location still WHITE, so locations the first tree misses are still
	 * visited; an ABORT ends the whole traversal.
	 */
	public static <L extends ModelLocation, T extends ModelTransition<L>> void traverseAll(ModelGraph<L, T> model,
			L initialNode, GraphTraversalAlgorithm<L, T> algorithm) {
		BreadthFirstGraphTraversal<L, T> graphTraversal = new BreadthFirstGraphTraversal<>(model,
				algorithm.ignoreDirection());
		if (graphTraversal.doBreadthFirstTraversalFromNode(initialNode, algorithm)) {
			return;
		}

		for (L l : model.getLocations()) {
			if (graphTraversal.node2color.get(l) == GraphNodeColor.WHITE
					&& graphTraversal.doBreadthFirstTraversalFromNode(l, algorithm)) {
				return;
			}
		}
	}

	public static <L extends ModelLocation, T extends ModelTransition<L>> void traverseAll(ModelGraph<L, T> model,
			GraphTraversalAlgorithm<L, T> algorithm) {

		BreadthFirstGraphTraversal<L, T> graphTraversal = new BreadthFirstGraphTraversal<>(model,
				algorithm.ignoreDirection());

		for (L l : model.getLocations()) {
			if (graphTraversal.node2color.get(l) == GraphNodeColor.WHITE
					&& graphTraversal.doBreadthFirstTraversalFromNode(l, algorithm)) {
				return;
			}
		}

	}

	/**
	 * Visits only what is reachable from initialNode; the ABORT result is dropped because nothing
	 * follows.
	 */
	public static <L extends ModelLocation, T extends ModelTransition<L>> void traverse(ModelGraph<L, T> model,
			L initialNode, GraphTraversalAlgorithm<L, T> algorithm) {
		BreadthFirstGraphTraversal<L, T> graphTraversal = new BreadthFirstGraphTraversal<>(model,
				algorithm.ignoreDirection());
		graphTraversal.doBreadthFirstTraversalFromNode(initialNode, algorithm);
	}

	private List<T> getModelTransitions(L location) {
		List<T> transitions;
		if (this.ignoreDirection) {
			// A fresh list, so canonicalSort reorders a copy rather than the model's collection or
			// the immutable multimap.
			transitions = new ArrayList<>(node2undirectedTransition.get(location));
		} else {
			transitions = new ArrayList<>(model.getModelTransitions(location));
		}
		return transitions;
	}

	private void canonicalSort(List<T> transitions, L location) {
		if (transitions.isEmpty()) {
			return;
		}

		// The comparator comes from the first transition and is relative to the given location.
		final Comparator<ModelTransition<L>> comparator = transitions.get(0).getCanonicalComparator(location);

		transitions.sort(comparator);
	}

	/**
	 * Returns true on ABORT. A node answered SKIP keeps its color, gets no finish time and has
	 * none of its edges examined.
	 */
	private boolean discoverAndTravelNode(L node, GraphTraversalAlgorithm<L, T> algorithm) {

		final GraphTraverseInstruction nodeInstruction = algorithm.discoverNode(node);
		switch (nodeInstruction) {
		case SKIP:
			break;
		case ABORT:
			return true;
		case TRAVERSE:
			algorithm.preProcessNode(node);

			List<T> transitions = getModelTransitions(node);

			if (algorithm.doCanonicalTravel()) {
				canonicalSort(transitions, node);
			}

			for (T e : transitions) {
				Pair<L, T> pair = new Pair<>(node, e);
				L destination = e.getOtherLocation(node);
				final GraphTraverseInstruction edgeInstruction = algorithm.discoverEdge(node, e, destination);
				switch (edgeInstruction) {
				case SKIP:
					break;
				case ABORT:
					return true;
				case TRAVERSE:
					// Only a WHITE destination gets a discovery time here; the edge is queued
					// whatever the color, and its dequeue decides what kind of edge it is.
					if (node2color.get(destination) == GraphNodeColor.WHITE) {
						node2color.put(destination, GraphNodeColor.GRAY);
						node2discoveryTime.put(destination, time);
						time++;
					}
					this.edgeQueue.add(pair);
					this.isQueued.add(e);
					break;
				}
			}
			// A node is finished when its edges are examined, not when its subtree ends; for A→B,
			// A→C, B→C from A the discovery/finish times are A 0/3, B 1/4, C 2/5.
			node2color.put(node, GraphNodeColor.BLACK);
			node2finishTime.put(node, time);
			time++;
			algorithm.postProcessNode(node);

			break;
		default:
			throw new RuntimeException("BUG: should not happen");
		}
		return false;
	}

	/**
	 * Returns true on ABORT.
	 */
	private boolean doBreadthFirstTraversalFromNode(L initialNode, GraphTraversalAlgorithm<L, T> algorithm) {

		algorithm.startTreeNode(initialNode);

		node2color.put(initialNode, GraphNodeColor.GRAY);
		node2discoveryTime.put(initialNode, time);
		time++;

		boolean abort = discoverAndTravelNode(initialNode, algorithm);
		if (abort) {
			return true;
		}

		while (!edgeQueue.isEmpty()) {
			Pair<L, T> sourceEdgePair = edgeQueue.remove();
			final T edge = sourceEdgePair.getValue1();
			final L source = sourceEdgePair.getValue0();
			L destination = edge.getOtherLocation(source);
			// Queued destinations are never WHITE, because accepting an edge colors a WHITE
			// destination GRAY before it is queued.
			final GraphNodeColor color = node2color.get(destination);
			switch (color) {
			case WHITE:
				throw new RuntimeException("BUG: should not happen");
			// The first dequeued edge into a GRAY node becomes its tree edge; in the example above
			// A-C is a tree edge and the later B-C a cross edge.
			case GRAY:
				algorithm.traverseTreeEdge(source, edge, destination);
				abort = discoverAndTravelNode(destination, algorithm);
				if (abort) {
					return true;
				}
				break;
			// The source is already BLACK when its own edges are dequeued, so a self-loop lands
			// here and counts as a back edge.
			case BLACK: // cross edge or back edge
				if (destination.equals(source)) {
					algorithm.processBackEdge(source, edge, destination);
				} else {
					algorithm.processCrossEdge(source, edge, destination);
				}
				break;
			}

		}

		// Called once per tree, with the maps accumulated over every tree of this run so far.
		algorithm.postProcess(node2discoveryTime, node2finishTime);
		return false;
	}
}
