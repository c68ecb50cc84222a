/*
 * Drives the command-line entry point end to end. Each test writes a small Mealy machine in DOT to
 * a temporary folder, runs a subcommand in this JVM while capturing standard output, and checks
 * the printed text or the written file. Paths that end the process run in a child JVM instead,
 * where the exit code and the merged output are checked.
 */
package statemachine;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** One test per subcommand, through Main itself. */
class MainTest {

	/**
	 * Two states, one input and two outputs; the edge from __start0 makes s0 the start location
	 * when the DOT reader builds the model.
	 */
	static final String MEALY = "digraph g {\n __start0 [label=\"\" shape=none];\n __start0 -> s0;\n"
			+ " s0 -> s1 [label=\"a / x\"];\n s1 -> s0 [label=\"a / y\"];\n}\n";

	@TempDir
	Path dir;

	/**
	 * Returns the written file's path as a string, ready to pass as an argument.
	 */
	String write(String name, String content) throws IOException {
		return Files.writeString(dir.resolve(name), content).toString();
	}

	/**
	 * System.out is swapped for a UTF-8 buffer and restored in finally, so a throwing Main still
	 * leaves standard output working for later tests.
	 */
	static String run(String... args) {
		PrintStream out = System.out;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buffer, true, StandardCharsets.UTF_8));
		try {
			Main.main(args);
		} finally {
			System.setOut(out);
		}
		return buffer.toString(StandardCharsets.UTF_8);
	}

	/** Runs Main in its own JVM, for the paths that end in System.exit. */
	static Process start(String... args) throws IOException {
		// Uses the same java binary and classpath as the test JVM, so the child finds the compiled
		// classes.
		List<String> command = new ArrayList<>(List.of(System.getProperty("java.home") + File.separator + "bin"
				+ File.separator + "java", "-cp", System.getProperty("java.class.path"), "statemachine.Main"));
		command.addAll(List.of(args));
		// Merging standard error into standard output lets one stream carry the error message.
		return new ProcessBuilder(command).redirectErrorStream(true).start();
	}

	@Test
	void infoDetectsTheTypeAndPrintsStatistics() throws IOException {
		String output = run("info", write("m.dot", MEALY));
		assertEquals("File format: graphviz https://graphviz.org/\nauto detected model type: mealy\n"
				+ "states:2           inputs:1          outputs:2           transitions:2           "
				+ "input-enabled:true    input-deterministic:true\n", output);
	}

	@Test
	void convertWritesTheFormatOfTheOutputExtension() throws IOException {
		String target = dir.resolve("m.graphml").toString();
		run("convert", write("m.dot", MEALY), target);
		assertTrue(Files.readString(Path.of(target)).contains("<graphml"));
		assertTrue(run("info", target).contains("auto detected model type: mealy"));
	}

	@Test
	void compareSaysEqualOrShowsTheDistinguishingTrace() throws IOException {
		String first = write("a.dot", MEALY);
		assertTrue(run("compare", first, write("b.dot", MEALY)).endsWith("EQUAL\n"));
		// Changing the second output from y to z makes the machines agree on the first a (x in
		// both) and differ on the second (y against z), so the distinguishing trace is ?a ?a.
		String differs = run("compare", "-t", "mealy", first, write("c.dot", MEALY.replace("a / y", "a / z")));
		assertTrue(differs.contains("?a ?a"), differs);
	}

	@Test
	void translateWritesTheTargetType() throws IOException {
		String target = dir.resolve("moore.dot").toString();
		run("translate", "mealy2moore", write("m.dot", MEALY), target);
		assertTrue(run("info", target).contains("auto detected model type: moore"));
	}

	@Test
	void guiRefusesConflictingArgumentsAndUnknownSubcommandsFail() throws Exception {
		// -l without -r is refused; the exit code and the message come from the child JVM.
		Process split = start("gui", "-l", "a.dot");
		String message = new String(split.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		assertEquals(1, split.waitFor());
		assertTrue(message.contains("-r/--right and -l/--left must be given together"), message);
		Process unknown = start("frobnicate");
		// The output is drained before waitFor so a full pipe cannot block the child.
		unknown.getInputStream().readAllBytes();
		assertEquals(1, unknown.waitFor());
	}
}
