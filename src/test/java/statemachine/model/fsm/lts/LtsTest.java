/*
 * Checks labelled transition systems, whose actions carry no input or output prefix, on a door
 * fixture that opens, closes and reads while open. The tests cover the statistics line, conversion
 * to GraphML and back, trace comparison of deterministic models, and random walking of a
 * nondeterministic model that the deterministic importer refuses. Files are written to a JUnit
 * temporary directory and re-imported by path.
 */
package statemachine.model.fsm.lts;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.Random;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import statemachine.model.elements.action.Action;
import statemachine.model.fsm.lts.file.Export;
import statemachine.model.fsm.lts.file.Import;
import statemachine.model.fsm.lts.util.Compare;
import statemachine.model.fsm.lts.util.TraceDiff;
import statemachine.model.fsm.lts.walker.LtsNonDetRandomWalker;

class LtsTest {

	@TempDir
	Path dir;

	private static final String DOOR = "digraph lts {\n __start0 [label=\"\" shape=\"none\"];\n __start0 -> q0;\n"
			+ " q0 [label=\"closed\"];\n q1 [label=\"open\"];\n q0 -> q1 [label=\"open\"];\n q1 -> q0 [label=\"close\"];\n"
			+ " q1 -> q1 [label=\"read\"];\n}\n";

	private String write(String name, String text) throws IOException {
		return Files.writeString(dir.resolve(name), text).toString();
	}

	private static String diff(String file1, String file2) {
		// The first model's alphabet is passed as the set of actions the comparison tries.
		LtsDetModel model1 = Import.LtsDetModelFrom(file1);
		TraceDiff diff = Compare.compare(model1, Import.LtsDetModelFrom(file2), model1.getAlphabet());
		return diff == null ? "EQUAL" : diff.toString();
	}

	@Test
	void infoPrintsOneStatisticsLine() throws IOException {
		PrintStream out = System.out;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		System.setOut(new PrintStream(bytes, true));
		try {
			LtsNonDetModel.printSimpleStatistics(write("door.dot", DOOR));
		} finally {
			System.setOut(out);
		}
		// Two locations and three actions, open, close and read, each on one transition.
		// Action-deterministic is true because no location has two transitions with the same
		// action.
		assertEquals("states:2           actions:3           transitions:3           action-deterministic:true",
				bytes.toString().strip());
	}

	@Test
	void convertReadsBackAsTheSameLts() throws IOException {
		String door = write("door.dot", DOOR);
		String converted = dir.resolve("converted.graphml").toString();
		// Comparing the transition sets checks that actions and endpoints survive the change of
		// file format.
		Export.toFile(Import.LtsNonDetModelFrom(door), converted);
		assertEquals(Import.LtsNonDetModelFrom(door).getModelTransitions(), Import.LtsNonDetModelFrom(converted).getModelTransitions());
	}

	@Test
	void compareFindsEqualAndDifferentLts() throws IOException {
		String door = write("door.dot", DOOR);
		// Renaming q0 and q1 to a and b keeps the behaviour, so compare reports the two as equal.
		String renamed = write("renamed.dot", DOOR.replace("q0", "a").replace("q1", "b"));
		String noRead = write("noread.dot", DOOR.replace(" q1 -> q1 [label=\"read\"];\n", ""));
		assertEquals("EQUAL", diff(door, renamed));
		// Without the read loop, open followed by read is the shortest trace the first model
		// allows and the second does not.
		assertEquals("distinguishing actions: open read\nmodel 1 allows read, model 2 does not", diff(door, noRead));
		String readClosed = write("readclosed.dot", DOOR.replace("q1 -> q1 [label=\"read\"]", "q0 -> q0 [label=\"read\"]"));
		// Moving read to q0 lets the second model read at once, so the one-action trace read
		// already differs, with model 2 as the one that allows it.
		assertEquals("distinguishing actions: read\nmodel 2 allows read, model 1 does not", diff(door, readClosed));
	}

	@Test
	void nondeterministicLtsIsWalkedRandomlyButNotDeterminised() throws IOException {
		// q0 has two a-transitions, to q1 and q2, so the model is not action-deterministic.
		String choice = write("choice.dot", "digraph lts {\n __start0 [label=\"\" shape=\"none\"];\n __start0 -> q0;\n"
				+ " q0 -> q1 [label=\"a\"];\n q0 -> q2 [label=\"a\"];\n q1 -> q0 [label=\"b\"];\n}\n");
		LtsNonDetModel model = Import.LtsNonDetModelFrom(choice);
		assertFalse(model.isActionDeterministic());
		assertThrows(RuntimeException.class, () -> Import.LtsDetModelFrom(choice));
		LtsNonDetRandomWalker walker = new LtsNonDetRandomWalker(model, new Random(1));
		// b is possible only from q1, not from the start q0.
		assertFalse(walker.checkActionPossible(new Action("b")));
		Set<String> reached = new HashSet<>();
		// With a fixed seed, twenty resets, each followed by one a-step, must reach both targets.
		// So the walker does not always take the same matching transition.
		for (int i = 0; i < 20; i++) {
			walker.resetState();
			walker.stepAction(new Action("a"));
			reached.add(walker.getLocation().getId());
		}
		assertEquals(Set.of("q1", "q2"), reached);
		// A file without a start marker, opened as an LTS, starts at its first location.
		assertEquals("q0", Import.LtsNonDetModelFrom(write("nostart.dot", "digraph g {\n q0 -> q1 [label=\"a\"];\n}\n"))
				.getStartLocation().getId());
	}
}
