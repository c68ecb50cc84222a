/*
 * Tests the graph algorithms on MultiDiGraphModel fixtures: strongly connected components,
 * deadlocks, canonical renumbering, and breadth-first and depth-first traversal. The model and
 * graph helpers build small fixtures. recorder supplies the GraphTraversalAlgorithm callbacks,
 * which write tree starts, tree edges and finished nodes to a shared list. Each test then asserts
 * the exact order of that list, so any change to the order in which the traversals visit or report
 * nodes makes these tests fail.
 */
package statemachine.model.algorithm;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import statemachine.model.algorithm.traversal.BreadthFirstGraphTraversal;
import statemachine.model.algorithm.traversal.DepthFirstGraphTraversal;
import statemachine.model.algorithm.traversal.GraphTraverseInstruction;
import statemachine.model.elements.location.GraphLocation;
import statemachine.model.elements.transition.DiGraphTransition;
import statemachine.model.graphs.digraph.MultiDiGraphModel;

class AlgorithmTest {

	/** a->b->c->a, c->d, b->e, e->e and f alone, with the given ids and automaton attributes (no "label") */
	static MultiDiGraphModel model(String... ids) {
		GraphLocation[] l = new GraphLocation[ids.length];
		for (int i = 0; i < ids.length; i++) {
			// Descriptors follow the position, not the id, so two calls with permuted ids give
			// structurally identical graphs with the same attributes at the same places.
			l[i] = new GraphLocation(ids[i], Map.of("descriptor", "L" + i));
		}
		MultiDiGraphModel.ImmutableBuilder builder = new MultiDiGraphModel.ImmutableBuilder();
		builder.addTransition(l[0], l[1], Map.of("input", "x")).addTransition(l[1], l[2], Map.of("input", "y"))
				.addTransition(l[2], l[0], Map.of("input", "x")).addTransition(l[2], l[3], Map.of("input", "y"))
				.addTransition(l[1], l[4], Map.of("input", "z")).addTransition(l[4], l[4], Map.of("input", "x"))
				.addLocation(l[5]).setStartLocation(l[0]);
		return builder.build();
	}

	@Test
	void sccsDeadLocksAndCanonicalIds() {
		MultiDiGraphModel model = model("a", "b", "c", "d", "e", "f");
		// The result holds every component, including f, which cannot be reached from d; comparing
		// sets of id sets makes the order irrelevant.
		assertEquals(Set.of(Set.of("a", "b", "c"), Set.of("d"), Set.of("e"), Set.of("f")), DetermineSCC.execute(model, new GraphLocation("d"))
				.stream().map(scc -> scc.stream().map(GraphLocation::getId).collect(Collectors.toSet())).collect(Collectors.toSet()));
		// d and f have no outgoing transitions; e is no deadlock because of its self-loop.
		assertEquals(Set.of(new GraphLocation("d"), new GraphLocation("f")), DetermineDeadLocks.execute(model));

		// the same graph under other ids gets the same canonical form
		DetermineCanonicalGraph.Result one = DetermineCanonicalGraph.execute(model);
		// The ids are reversed and differently named, so the canonical form cannot depend on the
		// original id order.
		DetermineCanonicalGraph.Result two = DetermineCanonicalGraph.execute(model("q5", "q4", "q3", "q2", "q1", "q0"));
		// a is the start and becomes s0, b is the only successor of a and becomes s1; f,
		// unreachable from the start, comes last as s5.
		assertEquals("s0 s1 s5", one.oldIdToNewId.get("a") + " " + one.oldIdToNewId.get("b") + " " + one.oldIdToNewId.get("f"));
		// Locations are compared as id plus attributes, so each canonical id must carry the same
		// descriptor in both graphs.
		assertEquals(one.presentationModel.getLocations().stream().map(l -> l.getId() + l.getAttributes().getMap()).collect(Collectors.toSet()),
				two.presentationModel.getLocations().stream().map(l -> l.getId() + l.getAttributes().getMap()).collect(Collectors.toSet()));
		assertEquals(one.presentationModel.getModelTransitions(), two.presentationModel.getModelTransitions());
		assertEquals(one.presentationModel.getStartLocation(), two.presentationModel.getStartLocation());
	}

	/** "ab" adds the edge a->b, "d" the location d alone. */
	static MultiDiGraphModel graph(String... parts) {
		MultiDiGraphModel.ImmutableBuilder builder = new MultiDiGraphModel.ImmutableBuilder();
		for (String part : parts) {
			// A single character is a lone location; otherwise the first character is the source
			// and the rest the destination, so "ab" gives a->b.
			if (part.length() == 1) {
				builder.addLocation(new GraphLocation(part));
			} else {
				builder.addTransition(new GraphLocation(part.substring(0, 1)), new GraphLocation(part.substring(1)));
			}
		}
		return builder.build();
	}

	/** Logs trees, tree edges and finished nodes; ABORTs on discovering node b, SKIPs the edge a->b. */
	static GraphTraversalAlgorithm<GraphLocation, DiGraphTransition> recorder(List<String> log, boolean ignoreDirection) {
		return new GraphTraversalAlgorithm<>() {
			public boolean ignoreDirection() {
				return ignoreDirection;
			}
			public void startTreeNode(GraphLocation location) {
				log.add("start " + location.getId());
			}
			public GraphTraverseInstruction discoverNode(GraphLocation location) {
				// Aborts only in the directed run, so the undirected test below is not cut short.
				return location.getId().equals("b") && !ignoreDirection ? GraphTraverseInstruction.ABORT : GraphTraverseInstruction.TRAVERSE;
			}
			public GraphTraverseInstruction discoverEdge(GraphLocation source, DiGraphTransition edge, GraphLocation destination) {
				// Skips a->b only when direction is ignored, which forces b to be reached through
				// c.
				return edge.getSource().getId().equals("a") && edge.getDestination().getId().equals("b")
						&& ignoreDirection ? GraphTraverseInstruction.SKIP : GraphTraverseInstruction.TRAVERSE;
			}
			public void traverseTreeEdge(GraphLocation source, DiGraphTransition edge, GraphLocation destination) {
				log.add("tree " + source.getId() + destination.getId());
			}
			public void postProcessNode(GraphLocation location) {
				log.add("finish " + location.getId());
			}
		};
	}

	@Test
	void traversalsVisitLocationsWithoutTransitionsAndStopWholeOnAbort() {
		List<String> log = new ArrayList<>();
		// Each isolated node forms a tree of its own that starts and finishes with no tree edge,
		// in the same order for both traversals.
		BreadthFirstGraphTraversal.traverseAll(graph("x", "y"), recorder(log, false));
		DepthFirstGraphTraversal.traverseAll(graph("x", "y"), recorder(log, false));
		assertEquals(List.of("start x", "finish x", "start y", "finish y", "start x", "finish x", "start y", "finish y"), log);

		// Discovering b aborts: d, in a tree of its own, is never started.
		log.clear();
		// The breadth-first run finishes a before reporting its tree edge to b, then stops: no
		// edge to c is logged and d is never started.
		BreadthFirstGraphTraversal.traverseAll(graph("ab", "ac", "d"), new GraphLocation("a"), recorder(log, false));
		assertEquals(List.of("start a", "finish a", "tree ab"), log);
		log.clear();
		// The depth-first run goes down a->c first and finishes c, then reaches b over a->b and
		// stops, so a never finishes.
		DepthFirstGraphTraversal.traverseAll(graph("ab", "ac", "d"), new GraphLocation("a"), recorder(log, false));
		assertEquals(List.of("start a", "tree ac", "finish c", "tree ab"), log);

		// Direction ignored, a->b skipped from a after b was reached over a->c->b: each node finishes once.
		log.clear();
		// traverse covers only the tree from a; c->b is followed backwards from b's side, and
		// nodes finish in reverse discovery order.
		DepthFirstGraphTraversal.traverse(graph("ab", "ac", "cb"), new GraphLocation("a"), recorder(log, true));
		assertEquals(List.of("start a", "tree ac", "tree cb", "finish b", "finish c", "finish a"), log);
	}
}
