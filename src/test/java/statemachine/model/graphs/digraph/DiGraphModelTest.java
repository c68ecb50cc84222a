package statemachine.model.graphs.digraph;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;

import statemachine.model.elements.location.GraphLocation;
import statemachine.model.elements.transition.DiGraphTransition;
import statemachine.model.graphs.graph.SimpleGraphModel;

class DiGraphModelTest {

	GraphLocation a = new GraphLocation("a");
	GraphLocation b = new GraphLocation("b");

	@Test
	void buildersKeepTheirRules() {
		// DiGraphModel: one transition per ordered pair, however it is added
		DiGraphModel.ImmutableBuilder digraph = new DiGraphModel.ImmutableBuilder();
		digraph.addTransition(a, b).addTransition(b, a).addTransition(a, a);
		assertThrows(RuntimeException.class, () -> digraph.addTransition(new DiGraphTransition(a, b, Map.of("label", "x"))));
		DiGraphModel.ImmutableBuilder merged = new DiGraphModel.ImmutableBuilder();
		merged.addTransitionOrIgnoreIfAlreadyAdded(a, b);
		merged.addTransitionOrIgnoreIfAlreadyAdded(a, b);
		assertEquals(1, merged.build().getModelTransitions().size());

		assertThrows(RuntimeException.class, () -> new SimpleDiGraphModel.ImmutableBuilder().addTransition(a, a));

		// a multi digraph keeps parallel transitions that differ, and indexes them by source
		MultiDiGraphModel multi = new MultiDiGraphModel.ImmutableBuilder().addTransition(a, b, Map.of("label", "x"))
				.addTransition(a, b, Map.of("label", "y")).addTransition(b, a).build();
		assertEquals(2, multi.getModelTransitions(a).size());
		assertEquals(Set.of(a, b), multi.getLocations());

		DagModel.ImmutableBuilder cyclic = new DagModel.ImmutableBuilder();
		cyclic.addTransition(a, b).addTransition(b, a);
		assertThrows(RuntimeException.class, cyclic::build);
		assertEquals(2, cyclic.build(false).getModelTransitions().size());
		MultiDagModel.ImmutableBuilder loop = new MultiDagModel.ImmutableBuilder();
		loop.addTransition(a, b, Map.of("label", "x")).addTransition(a, b, Map.of("label", "y"));
		assertEquals(2, loop.build().getModelTransitions().size());
		loop.addTransition(b, b);
		assertThrows(RuntimeException.class, () -> loop.build(true));

		SymmetricMultiDiGraphModel.ImmutableBuilder symmetric = new SymmetricMultiDiGraphModel.ImmutableBuilder();
		symmetric.addTransition(a, b);
		assertThrows(RuntimeException.class, symmetric::build);
		symmetric.addTransition(b, a);
		assertEquals(2, symmetric.build(true).getModelTransitions().size());

		// SimpleGraphModel: no self-loop, one transition per unordered pair
		assertThrows(RuntimeException.class, () -> new SimpleGraphModel.ImmutableBuilder().addTransition(a, a));
		SimpleGraphModel.ImmutableBuilder simple = new SimpleGraphModel.ImmutableBuilder();
		simple.addTransition(a, b);
		assertThrows(RuntimeException.class, () -> simple.addTransition(b, a, Map.of()));
	}
}
