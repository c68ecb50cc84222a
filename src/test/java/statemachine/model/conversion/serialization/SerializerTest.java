/*
 * Writes a small interface-automaton model in each text format and reads it back, checking that
 * the locations, transitions, attributes and start survive. The describe helper turns a model into
 * one sorted string, so two models compare equal as text no matter which order their collections
 * iterate in. It drops the label and initial attributes before comparing. A JUnit temporary
 * directory holds one written file per format.
 */
package statemachine.model.conversion.serialization;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import statemachine.model.conversion.serialization.parse.label.IaLabelParser;
import statemachine.model.conversion.serialization.parse.location.DescriptorLocationParser;
import statemachine.model.conversion.serialization.parse.transition.LabelTransitionParser;
import statemachine.model.elements.location.GraphLocation;
import statemachine.model.graphs.digraph.MultiDiGraphModel;

class SerializerTest {

	@TempDir
	Path dir;

	/** Locations and transitions with their attributes, sorted; "label" and GraphML's "initial" are left out. */
	static String describe(MultiDiGraphModel model) {
		// Each location becomes its id plus its remaining attributes, and each transition becomes
		// source->destination plus its attributes. Sorting the joined entries makes the result
		// independent of set order. The start is appended through map, so a model without one is
		// still described rather than failing.
		return Stream.concat(model.getLocations().stream().map(l -> l.getId() + attributes(l.getAttributes().getMap())),
				model.getModelTransitions().stream().map(t -> t.getSource().getId() + "->" + t.getDestination().getId() + attributes(t.getAttributes().getMap())))
				.sorted().collect(Collectors.joining(" ")) + " start " + model.getStartLocation().map(GraphLocation::getId);
	}

	private static String attributes(Map<String, String> attributes) {
		// Copying into a TreeMap sorts the keys, so the printed form is stable, for example
		// {input=a}. It also keeps the two removals from touching the model's own map.
		TreeMap<String, String> map = new TreeMap<>(attributes);
		map.remove("initial");
		map.remove("label");
		return map.toString();
	}

	/** Hidden IA actions, which the GUI never saves, are written as "_h" and read back in every format. */
	@Test
	void iaWithHiddenActionsIsWrittenInEveryFormatAndReadBackAsIa() throws IOException {
		// q0 carries a descriptor attribute and q1 has none, so each format must keep both a
		// location with a descriptor and one without.
		GraphLocation q0 = new GraphLocation("q0", Map.of("descriptor", "s:0")), q1 = new GraphLocation("q1");
		// One transition of each IA kind: input a from q0 to q1, hidden h as a self-loop on q1,
		// and output x from q1 back to q0.
		MultiDiGraphModel model = new MultiDiGraphModel.ImmutableBuilder().addTransition(q0, q1, Map.of("input", "a"))
				.addTransition(q1, q1, Map.of("hidden", "h")).addTransition(q1, q0, Map.of("output", "x")).setStartLocation(q0).build();
		// Only the file name differs between passes, so the extension is what sets each pass
		// apart.
		for (String format : List.of("dot", "mmd", "puml", "graphml")) {
			String file = dir.resolve("m." + format).toString();
			Serializer.renderFromPresentationModel(model, file, "descriptorLocation.stg", "iaTransition.stg");
			// The format name is the assertion message, so a failure names the format that lost
			// information.
			assertEquals(describe(model), describe(Serializer.parseToPresentationModel(file, new DescriptorLocationParser(),
					new LabelTransitionParser(new IaLabelParser()))), format);
			// The type must be detected from the written file alone, without the parsers passed
			// above.
			assertEquals(ModelType.IA, ModelTypeDetector.detect(file), format);
		}
		// the GUI's layout passes merged transitions with a label, which wins over the type's attributes
		MultiDiGraphModel merged = new MultiDiGraphModel.ImmutableBuilder().addTransition(q0, q1, Map.of("input", "a", "label", "?a\\n?b")).build();
		// The expected dot line keeps the backslash-n exactly as it stands in the label, so the
		// label text is written as given rather than rebuilt from the input attribute a.
		assertTrue(Serializer.renderToString(merged, "dot", "descriptorLocation.stg", "iaTransition.stg").contains("\"q0\" -> \"q1\" [label=\"?a\\n?b\"];"));
	}
}
