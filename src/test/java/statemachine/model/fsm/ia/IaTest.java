/*
 * Checks the interface-automaton jobs on a coffee machine with one input, coin, one output,
 * coffee, and one hidden action, brew. Statistics are captured from System.out. The random walker
 * is stepped by hand to check which actions each location enables. The deterministic and LTS
 * conversions are checked for what they keep of the hidden transition.
 */
package statemachine.model.fsm.ia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Random;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import statemachine.model.elements.action.Action;
import statemachine.model.elements.action.InputAction;
import statemachine.model.elements.action.OutputAction;
import statemachine.model.fsm.ia.conversion.LtsZip;
import statemachine.model.fsm.ia.file.Import;
import statemachine.model.fsm.ia.walker.IaNonDetRandomWalker;

class IaTest {

	@TempDir
	Path dir;

	/**
	 * The ? and ! prefixes mark input and output, and _ marks a hidden action. q1 may output
	 * coffee directly or first take the hidden step to q2.
	 */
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
		// Three locations, four transitions and one action of each kind. Both determinism flags
		// are true because no location has two transitions with the same action.
		assertEquals("states:3           inputs:1          outputs:1           hidden:1           transitions:4"
				+ "           input-deterministic:true    output-deterministic:true", bytes.toString().strip());
	}

	@Test
	void randomWalkerStepsInputsAndOutputsAndHiddenActionsStayOutOfTheDetModel() throws IOException {
		IaNonDetModel model = Import.IaNonDetModelFrom(write("coffee.dot", COFFEE));
		// A seeded Random keeps the walker reproducible, although only explicitly chosen steps are
		// taken here.
		IaNonDetRandomWalker walker = new IaNonDetRandomWalker(model, new Random(1));
		// At the start q0 only the input coin is enabled, so the output is refused. After coin, q1
		// offers coffee but not a second coin.
		assertFalse(walker.checkOutputPossible(new OutputAction("coffee")));
		walker.stepInput(new InputAction("coin"));
		assertEquals("q1", walker.getLocation().getId());
		assertFalse(walker.checkInputPossible(new InputAction("coin")));
		walker.stepOutput(new OutputAction("coffee"));
		assertEquals("q0", walker.getLocation().getId());
		// The deterministic model drops the hidden transition; the LTS keeps it under its "_" name.
		assertTrue(IaDetModel.fromIAModel(model).getModelHiddenTransitions().isEmpty());
		assertEquals(Set.of("?coin", "_brew", "!coffee"),
				LtsZip.zipIa2Lts(model).getAlphabet().stream().map(Action::getName).collect(Collectors.toSet()));
	}
}
