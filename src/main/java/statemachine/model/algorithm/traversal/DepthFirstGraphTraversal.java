/*
 * Runs a depth first traversal over a ModelGraph using an explicit stack of source and transition
 * pairs, and reports nodes and edges to a GraphTraversalAlgorithm callback that answers traverse,
 * skip or abort. Each static entry point builds one instance and calls
 * doDepthFirstTraversalFromNode once per tree. The colors, times, traversed set and time counter
 * are shared across trees. A transition is discovered on its first pop. An edge into a WHITE node
 * is pushed back under that node's transitions, and its second pop finishes the node and
 * backtracks.
 */
package statemachine.model.algorithm.traversal;

import com.google.common.collect.ImmutableSetMultimap;
import com.google.common.collect.Iterables;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import org.javatuples.Pair;

import statemachine.interfaces.model.locations.ModelLocation;
import statemachine.interfaces.model.transitions.ModelDirectedTransition;
import statemachine.interfaces.model.transitions.ModelTransition;
import statemachine.interfaces.model.types.ModelGraph;
import statemachine.model.algorithm.GraphTraversalAlgorithm;
import statemachine.util.DequeStack;
import statemachine.util.Stack;

/**
 * Implementation of a depth first search traversal.
 */
public class DepthFirstGraphTraversal<L extends ModelLocation, T extends ModelTransition<L>> {

	/**
	 * Holds source and transition pairs; a tree edge is pushed twice, once to be discovered and
	 * once as the marker that finishes its destination.
	 */
	private Stack<Pair<L, T>> edgeStack = new DequeStack<>();
	/**
	 * Transitions already discovered; popping one of them again means a backtrack, not a new edge.
	 */
	private HashSet<T> traversed = new HashSet<>();
	/**
	 * Back edges and skipped edges, whose repeated pop must not finish a node.
	 */
	private HashSet<T> finished = new HashSet<>();

	private HashMap<L, GraphNodeColor> node2color = new HashMap<>();
	private HashMap<L, Integer> node2discoveryTime = new HashMap<>();
	private HashMap<L, Integer> node2finishTime = new HashMap<>();

	private int time = 0;

	private ModelGraph<L, T> model;

	private ImmutableSetMultimap<L, T> node2undirectedTransition;

	private boolean ignoreDirection;

	private DepthFirstGraphTraversal(ModelGraph<L, T> model, boolean ignoreDirection) {

		this.model = model;
		this.ignoreDirection = ignoreDirection;

		model.getLocations().stream().forEach(location -> node2color.put(location, GraphNodeColor.WHITE));

		// Only the first transition's type decides direction handling; a model without
		// transitions has no direction to ignore.
		T t = Iterables.getFirst(this.model.getModelTransitions(), null);

		if (!(t instanceof ModelDirectedTransition)) {
			this.ignoreDirection = false;
		}

		if (this.ignoreDirection) {
			ImmutableSetMultimap.Builder<L, T> loc2transBuilder = new ImmutableSetMultimap.Builder<>();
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

	public static <L extends ModelLocation, T extends ModelTransition<L>> void traverseAll(ModelGraph<L, T> model,
			L initialNode, GraphTraversalAlgorithm<L, T> algorithm) {

		DepthFirstGraphTraversal<L, T> graphTraversal = new DepthFirstGraphTraversal<>(model, algorithm.ignoreDirection());
		// An ABORT ends the whole traversal.
		if (graphTraversal.doDepthFirstTraversalFromNode(model, initialNode, algorithm)) {
			return;
		}

		for (L l : model.getLocations()) {
			if (graphTraversal.node2color.get(l) == GraphNodeColor.WHITE
					&& graphTraversal.doDepthFirstTraversalFromNode(model, l, algorithm)) {
				return;
			}
		}
	}

	/**
	 * Starts a tree at each location still WHITE, in model.getLocations() order.
	 */
	public static <L extends ModelLocation, T extends ModelTransition<L>> void traverseAll(ModelGraph<L, T> model,
			GraphTraversalAlgorithm<L, T> algorithm) {

		DepthFirstGraphTraversal<L, T> graphTraversal = new DepthFirstGraphTraversal<>(model, algorithm.ignoreDirection());

		for (L l : model.getLocations()) {
			if (graphTraversal.node2color.get(l) == GraphNodeColor.WHITE
					&& graphTraversal.doDepthFirstTraversalFromNode(model, l, algorithm)) {
				return;
			}
		}

	}

	/**
	 * Only the tree from initialNode is visited; its ABORT result has no further use here.
	 */
	public static <L extends ModelLocation, T extends ModelTransition<L>> void traverse(ModelGraph<L, T> model,
			L initialNode, GraphTraversalAlgorithm<L, T> algorithm) {
		DepthFirstGraphTraversal<L, T> graphTraversal = new DepthFirstGraphTraversal<>(model, algorithm.ignoreDirection());
		graphTraversal.doDepthFirstTraversalFromNode(model, initialNode, algorithm);
	}

	private List<T> getModelTransitions(L location) {
		List<T> transitions;
		if (this.ignoreDirection) {
			// A fresh list, so sorting never reorders the model's collection or the immutable
			// multimap.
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
	 * A start node answered SKIP is finished at once; on ABORT it stays GRAY, postProcess is
	 * not called and true is returned.
	 */
	private boolean doDepthFirstTraversalFromNode(ModelGraph<L, T> model, L initialNode,
			GraphTraversalAlgorithm<L, T> algorithm) {

		algorithm.startTreeNode(initialNode);

		// The start node is timed before discoverNode is asked, so even a skipped start node ends
		// with both a discovery and a finish time.
		node2color.put(initialNode, GraphNodeColor.GRAY);
		node2discoveryTime.put(initialNode, time);
		time++;

		final GraphTraverseInstruction nodeInstruction = algorithm.discoverNode(initialNode);
		switch (nodeInstruction) {
		case SKIP:
			node2color.put(initialNode, GraphNodeColor.BLACK);
			node2finishTime.put(initialNode, time);
			time++;
			return false;
		case ABORT:
			return true;
		case TRAVERSE:
			algorithm.preProcessNode(initialNode);

			List<T> transitions = getModelTransitions(initialNode);

			if (algorithm.doCanonicalTravel()) {
				canonicalSort(transitions, initialNode);
			}

			// Every transition of the start node is pushed before any of them is discovered, in
			// canonical order when that is requested.
			for (T transition : transitions) {
				Pair<L, T> pair = new Pair<>(initialNode, transition);
				edgeStack.push(pair);
			}

			while (!edgeStack.isEmpty()) {
				Pair<L, T> pair = edgeStack.pop();
				T edge = pair.getValue1();
				L source = pair.getValue0();
				L destination = edge.getOtherLocation(source);

				// First pop of this transition: it is discovered and classified.
				if (!traversed.contains(edge)) {
					traversed.add(edge);

					final GraphTraverseInstruction edgeInstruction = algorithm.discoverEdge(source, edge, destination);
					switch (edgeInstruction) {
					case SKIP:
						// Without direction the edge may also be on the stack from its other end.
						finished.add(edge);
						continue;
					case ABORT:
						return true;
					case TRAVERSE:
						final GraphNodeColor color = node2color.get(destination);
						switch (color) {
						case WHITE:
							// Tree edge: the destination is colored GRAY and timed before
							// discoverNode is asked about it.
							algorithm.traverseTreeEdge(source, edge, destination);
							node2color.put(destination, GraphNodeColor.GRAY);
							node2discoveryTime.put(destination, time);
							time++;

							final GraphTraverseInstruction targetNodeInstruction = algorithm.discoverNode(destination);
							switch (targetNodeInstruction) {
							case SKIP:
								// A skipped destination stays GRAY with no finish time; the edge
								// is neither pushed back nor put in finished, so later edges into
								// it count as back edges.
								continue;
							case ABORT:
								return true;
							case TRAVERSE:

								// Pushed back under the destination's transitions so that it comes
								// off again only after them, and that second pop finishes the
								// destination.
								edgeStack.push(pair);
								algorithm.preProcessNode(destination);

								final List<T> destinationTransitions = getModelTransitions(destination);

								if (algorithm.doCanonicalTravel()) {
									canonicalSort(destinationTransitions, destination);
								}

								for (T descendantTransition : destinationTransitions) {
									// Transitions already discovered, such as the tree edge just
									// taken when direction is ignored, are left off the stack.
									if (traversed.contains(descendantTransition)) {
										continue;
									}
									Pair<L, T> node_edge_pair = new Pair<>(destination, descendantTransition);
									edgeStack.push(node_edge_pair);
								}
								continue;
							default:
								throw new RuntimeException("BUG: should not happen");
							}
						case GRAY:
							// A GRAY destination, which for a self-loop is the source itself,
							// gives a back edge; adding it to finished keeps its later pops from
							// finishing anything.
							algorithm.processBackEdge(source, edge, destination);
							finished.add(edge);
							continue;
						case BLACK:
							// A BLACK destination discovered after the source lies below it, so
							// the edge is a forward edge; otherwise it is a cross edge.
							if (node2discoveryTime.get(source) < node2discoveryTime.get(destination)) {
								algorithm.processForwardEdge(source, edge, destination);
							} else {
								algorithm.processCrossEdge(source, edge, destination);
							}
							continue;
						}
						break;
					default:
						break;
					}
					// Reached only through a break, which none of the handled cases takes.
					throw new RuntimeException("BUG: should not happen");
				} else {
					// Second pop of a tree edge: for A→B from A, A is discovered at 0 and B at 1,
					// this pop finishes B at 2, and A finishes at 3 once the stack is empty.
					if (!finished.contains(edge)) {
						node2color.put(destination, GraphNodeColor.BLACK);
						node2finishTime.put(destination, time);
						time++;
						algorithm.postProcessNode(destination);
						algorithm.backTrackTreeEdge(source, edge, destination);
					}
				}
			}

			// The start node has no tree edge on the stack, so it is finished here after the stack
			// empties.
			node2color.put(initialNode, GraphNodeColor.BLACK);
			node2finishTime.put(initialNode, time);
			time++;
			algorithm.postProcessNode(initialNode);

			// The maps passed hold the times from every tree of this run so far.
			algorithm.postProcess(node2discoveryTime, node2finishTime);
			return false;

		default:
			throw new RuntimeException("BUG: should not happen");
		}
	}
}
