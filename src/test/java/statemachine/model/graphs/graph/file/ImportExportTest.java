/*
 * Round-trips an undirected multigraph through dot, mmd, puml and graphml and checks that every
 * conversion keeps the locations, transitions, labels and start location of the first import, then
 * checks how exported DOT writes the start marker.
 */
package statemachine.model.graphs.graph.file;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import statemachine.model.elements.location.GraphLocation;
import statemachine.model.graphs.graph.MultiGraphModel;

class ImportExportTest {

	@TempDir
	Path dir;

	static String describe(MultiGraphModel model) {
		// Only the label attribute is compared, so a location or transition without one shows as
		// null, for example "bnull"; transitions are keyed by their two endpoints in stored order.
		return Stream.concat(
				model.getLocations().stream().map(l -> l.getId() + l.getAttributes().get("label")),
				model.getModelTransitions().stream().map(t -> t.getLocations().getValue0().getId() + "-" + t.getLocations().getValue1().getId() + t.getAttributes().get("label")))
				.sorted().collect(Collectors.joining(" ")) + " start " + model.getStartLocation().map(GraphLocation::getId);
	}

	@Test
	void graphConvertsBetweenEveryPairOfFormats() throws IOException {
		Path dot = dir.resolve("in.dot");
		Files.writeString(dot, "graph g {\n  __start0 -- a\n  a [label=\"A\"]\n  a -- b [label=\"e\"]\n  b -- c\n  c -- a\n  c -- c\n}\n");
		// __start0 -- a sets a as the start; the four transitions are a-b, b-c, c-a and the c-c
		// self-loop.
		MultiGraphModel model = Import.MultiGraphModelFromGeneric(dot.toString());
		// what Main prints for info -t graph
		assertEquals(List.of(3, 4, Optional.of("a")), List.of(model.getLocations().size(), model.getModelTransitions().size(),
				model.getStartLocation().map(GraphLocation::getId)));
		String expected = describe(model);
		List<String> formats = List.of("dot", "mmd", "puml", "graphml");
		for (String from : formats) {
			Path source = dir.resolve("from." + from);
			Export.toFile(model, source.toString());
			for (String to : formats) {
				Path target = dir.resolve(from + "-to." + to);
				Export.toFile(Import.MultiGraphModelFromGeneric(source.toString()), target.toString());
				assertEquals(expected, describe(Import.MultiGraphModelFromGeneric(target.toString())), from + " to " + to);
			}
		}
		// Exported DOT writes the start as a __start0 node with an empty label and shape none,
		// followed by its edge to the quoted a.
		assertTrue(Files.readString(dir.resolve("from.dot")).contains("graph g {\n    __start0 [label=\"\" shape=\"none\"];\n    __start0 -- \"a\";"));
	}
}
