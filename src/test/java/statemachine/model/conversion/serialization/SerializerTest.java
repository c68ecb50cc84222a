package statemachine.model.conversion.serialization;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import statemachine.model.conversion.serialization.parse.LocationParser;
import statemachine.model.conversion.serialization.parse.TransitionParser;
import statemachine.model.conversion.serialization.parse.label.IaLabelParser;
import statemachine.model.conversion.serialization.parse.label.LtsLabelParser;
import statemachine.model.conversion.serialization.parse.location.DescriptorLocationParser;
import statemachine.model.conversion.serialization.parse.location.FaLocationParser;
import statemachine.model.conversion.serialization.parse.location.MooreLocationParser;
import statemachine.model.conversion.serialization.parse.transition.InputTransitionParser;
import statemachine.model.conversion.serialization.parse.transition.LabelTransitionParser;
import statemachine.model.conversion.serialization.parse.transition.MealyTransitionParser;
import statemachine.model.elements.location.GraphLocation;
import statemachine.model.graphs.digraph.MultiDiGraphModel;

class SerializerTest {

	@TempDir
	Path dir;

	static String describe(MultiDiGraphModel model) {
		return Stream.concat(
				model.getLocations().stream().map(l -> l.getId() + attributes(l.getAttributes().getMap())),
				model.getModelTransitions().stream().map(t -> t.getSource().getId() + "->" + t.getDestination().getId() + attributes(t.getAttributes().getMap())))
				.sorted().collect(Collectors.joining(" ")) + " start " + model.getStartLocation().map(GraphLocation::getId);
	}

	private static String attributes(Map<String, String> attributes) {
		TreeMap<String, String> map = new TreeMap<>(attributes);
		map.remove("initial");
		map.remove("label");
		return map.toString();
	}

	/** Presentation model q0 -t1-> q1 -t2-> q1 with the attributes the providers of a model type give. */
	static MultiDiGraphModel model(Map<String, String> q0, Map<String, String> q1, Map<String, String> t1, Map<String, String> t2) {
		GraphLocation l0 = new GraphLocation("q0", q0);
		GraphLocation l1 = new GraphLocation("q1", q1);
		MultiDiGraphModel.ImmutableBuilder builder = new MultiDiGraphModel.ImmutableBuilder();
		builder.addTransition(l0, l1, t1).addTransition(l1, l1, t2).setStartLocation(l0);
		return builder.build();
	}

	record Type(ModelType type, String locationTemplate, String transitionTemplate, LocationParser locationParser,
			TransitionParser transitionParser, MultiDiGraphModel model) {
	}

	@Test
	void everyModelTypeIsWrittenInEveryFormatAndReadBackAsTheSameType() throws IOException {
		Map<String, String> s0 = Map.of("descriptor", "s 0");
		Map<String, String> s1 = Map.of("descriptor", "s:1");
		List<Type> types = List.of(
				new Type(ModelType.MEALY, "descriptorLocation.stg", "mealyTransition.stg", new DescriptorLocationParser(), new MealyTransitionParser(),
						model(s0, s1, Map.of("input", "a", "output", "x"), Map.of("input", "b", "output", "y"))),
				new Type(ModelType.MOORE, "mooreLocation.stg", "inputTransition.stg", new MooreLocationParser(), new InputTransitionParser(),
						model(Map.of("descriptor", "s0", "output", "X"), Map.of("descriptor", "s1", "output", "Y"), Map.of("input", "a"), Map.of("input", "b"))),
				new Type(ModelType.FA, "faLocation.stg", "inputTransition.stg", new FaLocationParser(), new InputTransitionParser(),
						model(Map.of("descriptor", "s0", "output", "ACCEPT"), Map.of("descriptor", "s1", "output", "REJECT"), Map.of("input", "a"), Map.of("input", "b"))),
				new Type(ModelType.IA, "descriptorLocation.stg", "iaTransition.stg", new DescriptorLocationParser(), new LabelTransitionParser(new IaLabelParser()),
						model(s0, s1, Map.of("input", "a"), Map.of("hidden", "h"))),
				new Type(ModelType.IA, "descriptorLocation.stg", "iaTransition.stg", new DescriptorLocationParser(), new LabelTransitionParser(new IaLabelParser()),
						model(s0, new HashMap<>(), Map.of("output", "x"), Map.of("input", "a"))),
				new Type(ModelType.LTS, "descriptorLocation.stg", "ltsTransition.stg", new DescriptorLocationParser(), new LabelTransitionParser(new LtsLabelParser()),
						model(s0, s1, Map.of("action", "a"), Map.of("action", "b"))));
		for (Type type : types) {
			for (String format : List.of("dot", "mmd", "puml", "graphml")) {
				Path file = dir.resolve("m." + format);
				Serializer.renderFromPresentationModel(type.model, file.toString(), type.locationTemplate, type.transitionTemplate);
				assertEquals(describe(type.model), describe(Serializer.parseToPresentationModel(file.toString(), type.locationParser, type.transitionParser)),
						type.type + " " + format);
				assertEquals(type.type, ModelTypeDetector.detect(file.toString()), type.type + " " + format + "\n" + Files.readString(file));
			}
		}
		// the GUI's layout passes merged transitions with a label, which wins over the type's attributes
		MultiDiGraphModel merged = model(s0, s1, Map.of("input", "a", "output", "x", "label", "a / x\\nb / y"), Map.of("input", "b", "output", "y"));
		assertEquals(true, Serializer.renderToString(merged, "dot", "descriptorLocation.stg", "mealyTransition.stg").contains("\"q0\" -> \"q1\" [label=\"a / x\\nb / y\"];"));
	}
}
