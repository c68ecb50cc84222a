/*
 * Round-trips a directed multigraph through dot, mmd, puml and graphml and checks that every
 * conversion keeps what the first import produced, using a sorted text description as the
 * comparison key; a second test checks how DOT edge chains, subgraphs and undirected edges become
 * transitions.
 */
package statemachine.model.graphs.digraph.file;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Optional;
import java.util.TreeMap;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import statemachine.model.elements.location.GraphLocation;
import statemachine.model.graphs.digraph.MultiDiGraphModel;
import statemachine.util.Attributes;

class ImportExportTest {

	@TempDir
	Path dir;

	/** Locations and transitions with their attributes, sorted; "initial" that GraphML import adds is left out. */
	static String describe(MultiDiGraphModel model) {
		// Sorting makes the description independent of the order a format lists elements in; the
		// start is appended as an Optional, for example "start Optional[a]".
		return Stream.concat(
				model.getLocations().stream().map(l -> l.getId() + attributes(l.getAttributes())),
				model.getModelTransitions().stream().map(t -> t.getSource().getId() + "->" + t.getDestination().getId() + attributes(t.getAttributes())))
				.sorted().collect(Collectors.joining(" ")) + " start " + model.getStartLocation().map(GraphLocation::getId);
	}

	private static String attributes(Attributes attributes) {
		// The TreeMap sorts keys, so toString gives the same text whatever map order the import
		// produced.
		TreeMap<String, String> map = new TreeMap<>(attributes.getMap());
		map.remove("initial");
		return map.toString();
	}

	@Test
	void digraphConvertsBetweenEveryPairOfFormats() throws IOException {
		Path dot = dir.resolve("in.dot");
		Files.writeString(dot, "digraph g {\n  __start0 [label=\"\" shape=none]\n  __start0 -> a\n  a [label=\"A\\nB\"]\n"
				+ "  a -> b [label=\"x: 1\"]\n  b -> a\n  b -> a [label=\"<&>\"]\n  a -> a\n}\n");
		// __start0 marks a as the start and is not counted as a location, leaving a and b; the
		// four transitions include two parallel b to a edges and the a to a self-loop.
		MultiDiGraphModel model = Import.parseToPresentationModel(dot.toString());
		// what Main prints for info -t digraph
		assertEquals(List.of(2, 4, Optional.of("a")), List.of(model.getLocations().size(), model.getModelTransitions().size(),
				model.getStartLocation().map(GraphLocation::getId)));
		String expected = describe(model);
		List<String> formats = List.of("dot", "mmd", "puml", "graphml");
		for (String from : formats) {
			Path source = dir.resolve("from." + from);
			Export.toFile(model, source.toString());
			// Each source file is converted to each format, sixteen pairs, and each target is
			// imported again before comparing.
			for (String to : formats) {
				Path target = dir.resolve(from + "-to." + to);
				Export.toFile(Import.parseToPresentationModel(source.toString()), target.toString());
				assertEquals(expected, describe(Import.parseToPresentationModel(target.toString())), from + " to " + to);
			}
		}
		Export.toFile(model, dir.resolve("out.md").toString());
		assertTrue(Files.readString(dir.resolve("out.md")).startsWith("```mermaid\nstateDiagram-v2\n[*] --> a\n"));
	}

	@Test
	void dotEdgeChainsSubgraphsAndUndirectedEdgesGiveTransitions() throws IOException {
		Path dot = dir.resolve("chain.dot");
		Files.writeString(dot, "digraph g {\n  node [label=\"\\N\"]\n  \"a\" -> b -> {c d} [label=\"long \\\nline\"]\n  e -- a\n  b [color=red]\n}\n");
		MultiDiGraphModel model = Import.parseToPresentationModel(dot.toString());
		// The chain label reaches all three edges with the backslash-newline removed, e -- a
		// becomes e to a, and neither b's color nor the default node label appears in the
		// attributes.
		assertEquals("a->b{label=long line} a{} b->c{label=long line} b->d{label=long line} b{} c{} d{} e->a{} e{} start Optional[b]",
				describe(model));
	}
}
