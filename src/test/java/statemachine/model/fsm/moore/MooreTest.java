/*
 * Checks the Moore-machine jobs: the statistics line, comparison of deterministic models by
 * shortest distinguishing trace, and completion by sink or by loop. Files are written into a JUnit
 * temporary directory. The fixture M is a two-location machine whose outputs sit in record labels
 * of the form {name|output}, and each variant is made by string replacement.
 */
package statemachine.model.fsm.moore;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import statemachine.model.fsm.conversion.CompleteMethod;
import statemachine.model.fsm.moore.file.Import;
import statemachine.model.fsm.moore.util.Compare;
import statemachine.model.fsm.moore.util.TraceDiff;

class MooreTest {

	@TempDir
	Path dir;

	/** s0 outputs x, s1 outputs y; s0 has no b-transition. */
	private static final String M = "digraph m {\n __start0 [label=\"\" shape=\"none\"];\n __start0 -> s0;\n"
			+ " s0 [shape=\"record\" label=\"{s0|x}\"];\n s1 [shape=\"record\" label=\"{s1|y}\"];\n"
			+ " s0 -> s1 [label=\"a\"];\n s1 -> s0 [label=\"a\"];\n s1 -> s1 [label=\"b\"];\n}\n";

	private String write(String name, String text) throws IOException {
		return Files.writeString(dir.resolve(name), text).toString();
	}

	/** What Main's compare prints. */
	private static String compare(String file1, String file2) {
		// Both files are made deterministic before comparing, and the first model's input alphabet
		// gives the inputs to try.
		MooreDetModel model1 = MooreDetModel.fromMooreModel(Import.MooreNonDetModelFrom(file1));
		TraceDiff diff = Compare.compare(model1, MooreDetModel.fromMooreModel(Import.MooreNonDetModelFrom(file2)),
				model1.getInputAlphabet());
		return diff == null ? "EQUAL" : diff.toString();
	}

	@Test
	void infoPrintsOneStatisticsLine() throws IOException {
		PrintStream out = System.out;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// Statistics go to System.out, so the output is captured and the original stream restored
		// in finally.
		System.setOut(new PrintStream(bytes, true));
		try {
			MooreNonDetModel.printSimpleStatistics(write("m.dot", M));
		} finally {
			System.setOut(out);
		}
		// Inputs a and b, outputs x and y, and three transitions. Input-enabled is false because
		// s0 has no b.
		assertEquals("states:2           inputs:2          outputs:2           transitions:3           "
				+ "input-enabled:false    input-deterministic:true", bytes.toString().strip());
	}

	@Test
	void compareFindsEqualModelsAndAShortestDistinguishingTrace() throws IOException {
		// In the first variant, s1 goes on a to a new s2 with output x, and s2 goes back to s1 on
		// a. s2 behaves like s0, so every input word gives the same outputs and compare reports
		// the models as equal.
		String m = write("m.dot", M);
		// Three locations, same behaviour.
		assertEquals("EQUAL", compare(m, write("u.dot", M.replace("s1 -> s0 [label=\"a\"];",
				"s1 -> s2 [label=\"a\"];\n s2 [shape=\"record\" label=\"{s2|x}\"];\n s2 -> s1 [label=\"a\"];"))));
		// After a, b leads to outputs y and x.
		assertEquals("distinguishing inputs: ?a ?b\nmodel 1 outputs !y, model 2 outputs !x",
				compare(m, write("b.dot", M.replace("s1 -> s1 [label=\"b\"]", "s1 -> s0 [label=\"b\"]"))));
		// The start outputs differ before any input.
		assertEquals("distinguishing inputs: \nmodel 1 outputs !x, model 2 outputs !z",
				compare(m, write("s.dot", M.replace("{s0|x}", "{s0|z}"))));
		// A second b-transition from s1, to s0, makes s1 nondeterministic on b, and the comparison
		// must throw.
		assertThrows(RuntimeException.class, () -> compare(m, write("n.dot", M.replace("s1 -> s1", "s1 -> s0 [label=\"b\"];\n s1 -> s1"))));
	}

	@Test
	void completionAddsTheMissingInputs() throws IOException {
		MooreNonDetModel m = Import.MooreNonDetModelFrom(write("m.dot", M));
		// SINK adds one location with output sink, giving three locations. That makes six
		// transitions: the three originals, b at s0, and a and b at the sink.
		MooreNonDetModel sink = MooreNonDetModel.completeFromIncompleteMooreModel(m, CompleteMethod.SINK);
		assertTrue(sink.isInputEnabled());
		assertEquals(3, sink.getLocations().size());
		assertEquals(6, sink.getModelTransitions().size());
		assertEquals(Set.of("x", "y", "sink"), sink.getOutputAlphabet().stream().map(o -> o.getName()).collect(Collectors.toSet()));
		// LOOP keeps the locations and adds only the missing b self-loop at s0, giving four
		// transitions.
		MooreNonDetModel loop = MooreNonDetModel.completeFromIncompleteMooreModel(m, CompleteMethod.LOOP);
		assertTrue(loop.isInputEnabled());
		assertEquals(m.getLocations(), loop.getLocations());
		assertEquals(4, loop.getModelTransitions().size());
		// An input-enabled model is left as it is.
		assertEquals(loop.getModelTransitions(), MooreNonDetModel.completeFromIncompleteMooreModel(loop, CompleteMethod.SINK).getModelTransitions());
	}
}
