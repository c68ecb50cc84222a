package statemachine.model.fsm.ia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import statemachine.model.conversion.serialization.ModelType;
import statemachine.model.conversion.serialization.ModelTypeDetector;
import statemachine.interfaces.system.walker.StepInputOrOutput;
import statemachine.model.elements.action.Action;
import statemachine.model.elements.action.InputAction;
import statemachine.model.elements.action.OutputAction;
import statemachine.model.elements.location.LocationState;
import statemachine.model.fsm.ia.conversion.LtsZip;
import statemachine.model.fsm.ia.file.Export;
import statemachine.model.fsm.ia.file.Import;
import statemachine.model.fsm.ia.util.Compare;
import statemachine.model.fsm.ia.util.TraceDiff;
import statemachine.model.fsm.ia.walker.IaBaseWalker;
import statemachine.model.fsm.ia.walker.IaDetWalker;
import statemachine.model.fsm.ia.walker.IaNonDetRandomWalker;
import statemachine.model.fsm.mealy.conversion.Conversion;

class IaTest {

	@TempDir
	Path dir;

	private static final String COFFEE = "digraph ia {\n __start0 [label=\"\" shape=\"none\"];\n __start0 -> q0;\n"
			+ " q0 [label=\"idle\"];\n q0 -> q1 [label=\"?coin\"];\n q1 -> q2 [label=\"_brew\"];\n"
			+ " q1 -> q0 [label=\"!coffee\"];\n q2 -> q0 [label=\"!coffee\"];\n}\n";

	private String write(String name, String text) throws IOException {
		return Files.writeString(dir.resolve(name), text).toString();
	}

	@Test
	void infoPrintsOneStatisticsLine() throws IOException {
		PrintStream out = System.out;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		System.setOut(new PrintStream(bytes, true));
		try {
			IaNonDetModel.printSimpleStatistics(write("coffee.dot", COFFEE));
		} finally {
			System.setOut(out);
		}
		assertEquals("states:3           inputs:1          outputs:1           hidden:1           transitions:4"
				+ "           input-deterministic:true    output-deterministic:true", bytes.toString().strip());
	}

	@Test
	void convertWritesEachFormatThatReadsBackAsTheSameIa() throws IOException {
		String coffee = write("coffee.dot", COFFEE);
		for (String extension : List.of("dot", "mmd", "puml", "graphml")) {
			String converted = dir.resolve("converted." + extension).toString();
			Export.toFile(Import.IaNonDetModelFrom(coffee), converted);
			assertEquals(ModelType.IA, ModelTypeDetector.detect(converted), extension);
			assertEquals(Import.IaNonDetModelFrom(coffee).getModelTransitions(),
					Import.IaNonDetModelFrom(converted).getModelTransitions(), extension);
		}
	}

	@Test
	void translateMealy2IaWritesAnIaWithAnInputThenAnOutputPerMealyTransition() throws IOException {
		String mealy = write("mealy.dot", "digraph m {\n __start0 [label=\"\" shape=\"none\"];\n __start0 -> s0;\n"
				+ " s0 -> s1 [label=\"a / x\"];\n s1 -> s0 [label=\"b / y\"];\n}\n");
		String ia = dir.resolve("ia.graphml").toString();
		Export.toFile(Conversion.Mealy2IaNonDetModel(statemachine.model.fsm.mealy.file.Import.MealyNonDetModelFrom(mealy)), ia);
		assertEquals(ModelType.IA, ModelTypeDetector.detect(ia));
		IaNonDetModel model = Import.IaNonDetModelFrom(ia);
		assertEquals(2, model.getModelInputTransitions().size());
		assertEquals(2, model.getModelOutputTransitions().size());
		assertEquals("s0", model.getStartLocation().getId());
	}

	@Test
	@SuppressWarnings("unchecked")
	void walkersStepInputsAndOutputsButNeverHiddenActions() throws IOException {
		IaNonDetModel model = Import.IaNonDetModelFrom(write("coffee.dot", COFFEE));
		for (IaBaseWalker<?> walker : List.of(new IaDetWalker(IaDetModel.fromIAModel(model)),
				new IaNonDetRandomWalker(model, new Random(1)))) {
			StepInputOrOutput<LocationState, InputAction, OutputAction> steps = (StepInputOrOutput<LocationState, InputAction, OutputAction>) walker;
			assertFalse(steps.checkOutputPossible(new OutputAction("coffee")));
			steps.stepInput(new InputAction("coin"));
			assertEquals("q1", walker.getLocation().getId());
			assertFalse(steps.checkInputPossible(new InputAction("coin")));
			steps.stepOutput(new OutputAction("coffee"));
			assertEquals("q0", walker.getLocation().getId());
		}
		// The deterministic model drops the hidden transition; the LTS keeps it under its "_" name.
		assertTrue(IaDetModel.fromIAModel(model).getModelHiddenTransitions().isEmpty());
		assertEquals(Set.of("?coin", "_brew", "!coffee"),
				LtsZip.zipIa2Lts(model).getAlphabet().stream().map(Action::getName).collect(Collectors.toSet()));
	}

	@Test
	void compareFindsTheShortestTraceToAnActionOfOneModelOnly() throws IOException {
		IaDetModel model1 = IaDetModel.fromIAModel(Import.IaNonDetModelFrom(write("coffee.dot", COFFEE)));
		IaDetModel model2 = IaDetModel.fromIAModel(Import.IaNonDetModelFrom(write("tea.dot",
				COFFEE.replace("q1 -> q0 [label=\"!coffee\"]", "q1 -> q0 [label=\"!tea\"]"))));
		assertNull(Compare.compare(model1, model1, model1.getInputAlphabet(), model1.getOutputAlphabet()));
		TraceDiff diff = Compare.compare(model1, model2, model1.getInputAlphabet(), model1.getOutputAlphabet());
		assertEquals(List.of(new InputAction("coin")), diff.actionsSimular);
		assertEquals(new OutputAction("coffee"), diff.discriminatingAction);
	}
}
