package statemachine.model.algorithm;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import statemachine.model.elements.location.GraphLocation;
import statemachine.model.graphs.digraph.MultiDiGraphModel;

class AlgorithmTest {

	/** a->b->c->a, c->d, b->e, e->e and f alone, with the given ids */
	static MultiDiGraphModel model(String... ids) {
		GraphLocation[] l = new GraphLocation[ids.length];
		for (int i = 0; i < ids.length; i++) {
			l[i] = new GraphLocation(ids[i], Map.of("label", "L" + i));
		}
		MultiDiGraphModel.ImmutableBuilder builder = new MultiDiGraphModel.ImmutableBuilder();
		builder.addTransition(l[0], l[1], Map.of("label", "x")).addTransition(l[1], l[2], Map.of("label", "y"))
				.addTransition(l[2], l[0], Map.of("label", "x")).addTransition(l[2], l[3], Map.of("label", "y"))
				.addTransition(l[1], l[4], Map.of("label", "z")).addTransition(l[4], l[4], Map.of("label", "x"))
				.addLocation(l[5]).setStartLocation(l[0]);
		return builder.build();
	}

	static Set<String> labels(MultiDiGraphModel model) {
		return model.getLocations().stream().map(l -> l.getId() + l.getAttributes().get("label")).collect(Collectors.toSet());
	}

	@Test
	void sccsDeadLocksAndCanonicalIds() {
		MultiDiGraphModel model = model("a", "b", "c", "d", "e", "f");
		HashSet<HashSet<GraphLocation>> sccs = DetermineSCC.execute(model, new GraphLocation("d"));
		assertEquals(Set.of(Set.of(new GraphLocation("a"), new GraphLocation("b"), new GraphLocation("c")), Set.of(new GraphLocation("d")),
				Set.of(new GraphLocation("e")), Set.of(new GraphLocation("f"))), sccs);
		assertEquals(Set.of(new GraphLocation("d"), new GraphLocation("f")), DetermineDeadLocks.execute(model));

		// the same graph under other ids gets the same canonical form
		DetermineCanonicalGraph.Result one = DetermineCanonicalGraph.execute(model);
		DetermineCanonicalGraph.Result two = DetermineCanonicalGraph.execute(model("q5", "q4", "q3", "q2", "q1", "q0"));
		assertEquals(Map.of("a", "s0", "b", "s1", "f", "s5"), Map.of("a", one.oldIdToNewId.get("a"), "b", one.oldIdToNewId.get("b"), "f", one.oldIdToNewId.get("f")));
		assertEquals(labels(one.presentationModel), labels(two.presentationModel));
		assertEquals(one.presentationModel.getModelTransitions(), two.presentationModel.getModelTransitions());
		assertEquals(one.presentationModel.getStartLocation(), two.presentationModel.getStartLocation());
	}
}
