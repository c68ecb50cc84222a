/*
 * Checks the rules each graph builder enforces, both while transitions are added and when the
 * model is built: duplicate ordered pairs in DiGraphModel, cycles in DagModel, missing reverse
 * transitions in SymmetricMultiDiGraphModel, and self-loops and duplicate unordered pairs in
 * SimpleGraphModel.
 */
package statemachine.model.graphs.digraph;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.Map;

import org.junit.jupiter.api.Test;

import statemachine.model.elements.location.GraphLocation;
import statemachine.model.elements.transition.DiGraphTransition;
import statemachine.model.elements.transition.GraphTransition;
import statemachine.model.graphs.graph.SimpleGraphModel;

class DiGraphModelTest {

	GraphLocation a = new GraphLocation("a");
	GraphLocation b = new GraphLocation("b");

	@Test
	void buildersKeepTheirRules() {
		// DiGraphModel: one transition per ordered pair, however it is added
		DiGraphModel.ImmutableBuilder digraph = new DiGraphModel.ImmutableBuilder();
		digraph.addTransition(a, b).addTransition(b, a);
		// The repeated a to b is dropped rather than rejected, so the built model still holds two
		// transitions.
		digraph.addTransitionOrIgnoreIfAlreadyAdded(a, b);
		assertEquals(2, digraph.build().getModelTransitions().size());
		// The builder stays usable after build(), and a to b is refused even with a different
		// label, so the ordered pair alone decides.
		assertThrows(RuntimeException.class, () -> digraph.addTransition(new DiGraphTransition(a, b, Map.of("label", "x"))));

		DagModel.ImmutableBuilder cyclic = new DagModel.ImmutableBuilder();
		cyclic.addTransition(a, b).addTransition(b, a);
		assertThrows(RuntimeException.class, cyclic::build);
		// The same cyclic builder succeeds with build(false) and keeps both transitions.
		assertEquals(2, cyclic.build(false).getModelTransitions().size());

		SymmetricMultiDiGraphModel.ImmutableBuilder symmetric = new SymmetricMultiDiGraphModel.ImmutableBuilder();
		symmetric.addTransition(a, b);
		// A lone a to b fails to build; once its reverse b to a is added, build(true) succeeds.
		assertThrows(RuntimeException.class, symmetric::build);
		symmetric.addTransition(b, a);
		assertEquals(2, symmetric.build(true).getModelTransitions().size());

		// SimpleGraphModel, filled by the graph Import: no self-loop, one transition per unordered pair
		SimpleGraphModel.ImmutableBuilder simple = new SimpleGraphModel.ImmutableBuilder();
		assertThrows(RuntimeException.class, () -> simple.addTransition(new GraphTransition(a, a)));
		simple.addTransition(new GraphTransition(a, b));
		// b to a is the same unordered pair as a to b, so it is refused despite its label.
		assertThrows(RuntimeException.class, () -> simple.addTransition(new GraphTransition(b, a, Map.of("label", "x"))));
	}
}
