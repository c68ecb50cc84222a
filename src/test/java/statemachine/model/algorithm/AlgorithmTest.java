package statemachine.model.algorithm;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import statemachine.model.elements.location.GraphLocation;
import statemachine.model.graphs.digraph.MultiDiGraphModel;

class AlgorithmTest {

	/** a->b->c->a, c->d, b->e, e->e and f alone, with the given ids and automaton attributes (no "label") */
	static MultiDiGraphModel model(String... ids) {
		GraphLocation[] l = new GraphLocation[ids.length];
		for (int i = 0; i < ids.length; i++) {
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
		assertEquals(Set.of(Set.of("a", "b", "c"), Set.of("d"), Set.of("e"), Set.of("f")), DetermineSCC.execute(model, new GraphLocation("d"))
				.stream().map(scc -> scc.stream().map(GraphLocation::getId).collect(Collectors.toSet())).collect(Collectors.toSet()));
		assertEquals(Set.of(new GraphLocation("d"), new GraphLocation("f")), DetermineDeadLocks.execute(model));

		// the same graph under other ids gets the same canonical form
		DetermineCanonicalGraph.Result one = DetermineCanonicalGraph.execute(model);
		DetermineCanonicalGraph.Result two = DetermineCanonicalGraph.execute(model("q5", "q4", "q3", "q2", "q1", "q0"));
		assertEquals("s0 s1 s5", one.oldIdToNewId.get("a") + " " + one.oldIdToNewId.get("b") + " " + one.oldIdToNewId.get("f"));
		assertEquals(one.presentationModel.getLocations().stream().map(l -> l.getId() + l.getAttributes().getMap()).collect(Collectors.toSet()),
				two.presentationModel.getLocations().stream().map(l -> l.getId() + l.getAttributes().getMap()).collect(Collectors.toSet()));
		assertEquals(one.presentationModel.getModelTransitions(), two.presentationModel.getModelTransitions());
		assertEquals(one.presentationModel.getStartLocation(), two.presentationModel.getStartLocation());
	}
}
