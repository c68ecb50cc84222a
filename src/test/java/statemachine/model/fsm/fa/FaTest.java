/*
 * Drives the finite-automaton jobs end to end through files in a JUnit temporary directory: the
 * statistics line, language comparison, completion, translation to Moore, and merged export. Each
 * test writes dot text with write and passes the resulting path to the importer or job, so the
 * file readers are exercised along with the models. The fixture F is edited by string replacement
 * to get near variants that differ in one transition or marker.
 */
package statemachine.model.fsm.fa;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import statemachine.model.fsm.conversion.CompleteMethod;
import statemachine.model.fsm.fa.conversion.Conversion;
import statemachine.model.fsm.fa.file.Export;
import statemachine.model.fsm.fa.file.Import;
import statemachine.model.fsm.fa.util.Compare;
import statemachine.model.fsm.moore.MooreNonDetModel;

class FaTest {

	@TempDir
	Path dir;

	/** Accepts (ab)*a; q1 accepts by its shape, q0 has no b-transition. */
	private static final String F = "digraph f {\n __start0 [label=\"\" shape=\"none\"];\n __start0 -> q0;\n q0;\n"
			+ " q1 [shape=\"doublecircle\"];\n q0 -> q1 [label=\"a\"];\n q1 -> q0 [label=\"b\"];\n}\n";

	private String write(String name, String text) throws IOException {
		// Files.writeString returns the path it wrote, so one call gives the file name to pass on.
		return Files.writeString(dir.resolve(name), text).toString();
	}

	/** What Main's compare prints. */
	private static String compare(String file1, String file2) {
		// Both files go through the deterministic importer. A nondeterministic file makes this
		// helper throw, which the compare test relies on.
		var diff = Compare.compare(Import.dot2DfaModel(file1), Import.dot2DfaModel(file2));
		// A null difference means the two languages agree; otherwise the difference's text is what
		// the tests check.
		return diff == null ? "EQUAL" : diff.toString();
	}

	@Test
	void infoPrintsOneStatisticsLine() throws IOException {
		// Statistics go to System.out, so the output is captured in a buffer. The original stream
		// is restored in finally even if the call throws.
		PrintStream out = System.out;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		System.setOut(new PrintStream(bytes, true));
		try {
			NfaModel.printSimpleStatistics(write("f.dot", F));
		} finally {
			System.setOut(out);
		}
		// Two locations, alphabet a and b, one accepting location q1, and two transitions.
		// Input-enabled is false because q0 has no b and q1 has no a.
		assertEquals("states:2           inputs:2          accepting:1           transitions:2           "
				+ "input-enabled:false    input-deterministic:true", bytes.toString().strip());
	}

	@Test
	void compareFindsEqualLanguagesAShortestDistinguishingWordAndRefusesNondeterminism() throws IOException {
		String f = write("f.dot", F);
		// Other locations and an explicit rejecting sink, same language.
		assertEquals("EQUAL", compare(f, write("g.dot", "digraph g {\n __start0 -> p0;\n p0 [label=\"{p0|REJECT}\"];\n"
				+ " p1 [label=\"{p1|ACCEPT}\"];\n p2 [label=\"{p2|REJECT}\"];\n p3 [label=\"{p3|REJECT}\"];\n"
				+ " p0 -> p1 [label=\"a\"];\n p1 -> p2 [label=\"b\"];\n p2 -> p1 [label=\"a\"];\n p0 -> p3 [label=\"b\"];\n"
				+ " p3 -> p3 [label=\"a\"];\n}\n")));
		// The added a-loop at q1 makes the second model accept aa, while F has no a at q1 and
		// rejects it. The empty word, a and b get the same verdict in both, so ?a ?a is the
		// shortest difference.
		assertEquals("distinguishing inputs: ?a ?a\nmodel 1 rejects, model 2 accepts",
				compare(f, write("aa.dot", F.replace("q1 -> q0", "q1 -> q1 [label=\"a\"];\n q1 -> q0"))));
		// The empty word.
		assertEquals("distinguishing inputs: \nmodel 1 rejects, model 2 accepts",
				compare(f, write("e.dot", F.replace(" q0;", " q0 [peripheries=2];"))));
		// A second a-transition out of q0, back to q0 itself, makes q0 nondeterministic on a.
		String nondet = write("n.dot", F.replace("q1 -> q0", "q0 -> q0 [label=\"a\"];\n q1 -> q0"));
		assertThrows(RuntimeException.class, () -> compare(f, nondet));
	}

	@Test
	void completionWithASinkKeepsTheLanguage() throws IOException {
		// LOOP and the rest of the completion are as for Moore; the FA's SinkState rejects.
		NfaModel f = Import.dot2NfaModel(write("f.dot", F));
		// SINK adds a location for the missing inputs. The result must be input-enabled, have both
		// ACCEPT and REJECT as outputs, and accept the same words, which compare reports as null.
		NfaModel sink = NfaModel.completeFromIncompleteFaModel(f, CompleteMethod.SINK);
		assertTrue(sink.isInputEnabled());
		assertEquals(Set.of(FaBaseModel.ACCEPT, FaBaseModel.REJECT), sink.getOutputAlphabet());
		assertNull(Compare.compare(DfaModel.fromFaModel(f), DfaModel.fromFaModel(sink)));
	}

	@Test
	void translateFa2MooreKeepsAcceptAndRejectAsOutputs() throws IOException {
		String moore = dir.resolve("f.moore.mmd").toString();
		statemachine.model.fsm.moore.file.Export.dot(Conversion.Fa2MooreNonDetModel(Import.dot2NfaModel(write("f.dot", F))), moore);
		MooreNonDetModel read = statemachine.model.fsm.moore.file.Import.MooreNonDetModelFrom(moore);
		assertEquals(Set.of(FaBaseModel.ACCEPT, FaBaseModel.REJECT), read.getOutputAlphabet());
		// The start q0 is not accepting, so its Moore output is REJECT. The two transitions, a and
		// b, carry over in number.
		assertEquals(FaBaseModel.REJECT, read.getStartLocation().getOutput());
		assertEquals(2, read.getModelTransitions().size());
	}

	@Test
	void prettyprintMergesTheTransitionsBetweenTwoLocations() throws IOException {
		// Adding q0 -> q1 on b puts two transitions between the same pair, which is the case
		// merging joins into one label.
		NfaModel f = Import.dot2NfaModel(write("f.dot", F.replace("q1 -> q0", "q0 -> q1 [label=\"b\"];\n q1 -> q0")));
		String merged = dir.resolve("merged.dot").toString();
		// With the flag true the two labels appear joined as "a, b"; with false they stay
		// separate.
		Export.dot(f, merged, true);
		assertTrue(Files.readString(Path.of(merged)).contains("a, b"));
		Export.dot(f, merged, false);
		assertFalse(Files.readString(Path.of(merged)).contains("a, b"));
	}
}
