package statemachine.model.fsm.fa;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import statemachine.model.conversion.serialization.ModelType;
import statemachine.model.conversion.serialization.ModelTypeDetector;
import statemachine.model.elements.action.InputAction;
import statemachine.model.fsm.conversion.CompleteMethod;
import statemachine.model.fsm.fa.conversion.Conversion;
import statemachine.model.fsm.fa.file.Export;
import statemachine.model.fsm.fa.file.Import;
import statemachine.model.fsm.fa.util.Compare;
import statemachine.model.fsm.fa.walker.FaDetWalker;
import statemachine.model.fsm.moore.MooreNonDetModel;

class FaTest {

	@TempDir
	Path dir;

	/** Accepts (ab)*a; q1 accepts by its shape, q0 has no b-transition. */
	private static final String F = "digraph f {\n __start0 [label=\"\" shape=\"none\"];\n __start0 -> q0;\n q0;\n"
			+ " q1 [shape=\"doublecircle\"];\n q0 -> q1 [label=\"a\"];\n q1 -> q0 [label=\"b\"];\n}\n";

	private String write(String name, String text) throws IOException {
		return Files.writeString(dir.resolve(name), text).toString();
	}

	/** What Main's compare prints. */
	private static String compare(String file1, String file2) {
		var diff = Compare.compare(Import.dot2DfaModel(file1), Import.dot2DfaModel(file2));
		return diff == null ? "EQUAL" : diff.toString();
	}

	@Test
	void infoPrintsOneStatisticsLine() throws IOException {
		PrintStream out = System.out;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		System.setOut(new PrintStream(bytes, true));
		try {
			NfaModel.printSimpleStatistics(write("f.dot", F));
		} finally {
			System.setOut(out);
		}
		assertEquals("states:2           inputs:2          accepting:1           transitions:2           "
				+ "input-enabled:false    input-deterministic:true", bytes.toString().strip());
	}

	@Test
	void convertWritesEachFormatThatReadsBackAsTheSameFa() throws IOException {
		String f = write("f.dot", F);
		for (String extension : List.of("dot", "mmd", "puml", "graphml")) {
			String converted = dir.resolve("converted." + extension).toString();
			Export.toFile(Import.dot2NfaModel(f), converted);
			assertEquals(ModelType.FA, ModelTypeDetector.detect(converted), extension);
			assertEquals("EQUAL", compare(f, converted), extension);
			assertEquals(Import.dot2NfaModel(f).getModelTransitions(), Import.dot2NfaModel(converted).getModelTransitions(), extension);
		}
	}

	@Test
	void compareFindsEqualLanguagesAndAShortestDistinguishingWord() throws IOException {
		String f = write("f.dot", F);
		// Other locations and an explicit rejecting sink, same language.
		assertEquals("EQUAL", compare(f, write("g.dot", "digraph g {\n __start0 -> p0;\n p0 [label=\"{p0|REJECT}\"];\n"
				+ " p1 [label=\"{p1|ACCEPT}\"];\n p2 [label=\"{p2|REJECT}\"];\n p3 [label=\"{p3|REJECT}\"];\n"
				+ " p0 -> p1 [label=\"a\"];\n p1 -> p2 [label=\"b\"];\n p2 -> p1 [label=\"a\"];\n p0 -> p3 [label=\"b\"];\n"
				+ " p3 -> p3 [label=\"a\"];\n}\n")));
		assertEquals("distinguishing inputs: ?a ?a\nmodel 1 rejects, model 2 accepts",
				compare(f, write("aa.dot", F.replace("q1 -> q0", "q1 -> q1 [label=\"a\"];\n q1 -> q0"))));
		// The empty word.
		var empty = Compare.compare(Import.dot2DfaModel(f), Import.dot2DfaModel(write("e.dot", F.replace(" q0;", " q0 [peripheries=2];"))));
		assertEquals(List.of(), empty.inputsSimular);
		assertNull(empty.discriminatingInput);
		assertTrue(empty.accepting2);
	}

	@Test
	void dfaRefusesANondeterministicFa() throws IOException {
		String nondet = write("n.dot", F.replace("q1 -> q0", "q0 -> q0 [label=\"a\"];\n q1 -> q0"));
		assertFalse(Import.dot2NfaModel(nondet).isInputDeterministic());
		assertThrows(RuntimeException.class, () -> Import.dot2DfaModel(nondet));
		DfaModel dfa = Import.dot2DfaModel(write("f.dot", F));
		assertEquals(Import.dot2NfaModel(write("f.dot", F)).getLocations(), dfa.getLocations());
	}

	@Test
	void completionAddsTheMissingInputsAndSinkKeepsTheLanguage() throws IOException {
		NfaModel f = Import.dot2NfaModel(write("f.dot", F));
		NfaModel sink = NfaModel.completeFromIncompleteFaModel(f, CompleteMethod.SINK);
		assertTrue(sink.isInputEnabled());
		assertEquals(6, sink.getModelTransitions().size());
		assertEquals(Set.of(FaBaseModel.ACCEPT, FaBaseModel.REJECT), sink.getOutputAlphabet());
		assertNull(Compare.compare(DfaModel.fromFaModel(f), DfaModel.fromFaModel(sink)));
		NfaModel loop = NfaModel.completeFromIncompleteFaModel(f, CompleteMethod.LOOP);
		assertTrue(loop.isInputEnabled());
		assertEquals(f.getLocations(), loop.getLocations());
		assertNotNull(Compare.compare(DfaModel.fromFaModel(f), DfaModel.fromFaModel(loop)));
	}

	@Test
	void translateFa2MooreKeepsAcceptAndRejectAsOutputs() throws IOException {
		// As the GUI does it: the file keeps the extension of the source's tab.
		String moore = dir.resolve("f.moore.mmd").toString();
		statemachine.model.fsm.moore.file.Export.dot(Conversion.Fa2MooreNonDetModel(Import.dot2NfaModel(write("f.dot", F))), moore);
		MooreNonDetModel read = statemachine.model.fsm.moore.file.Import.MooreNonDetModelFrom(moore);
		assertEquals(Set.of("ACCEPT", "REJECT"), read.getOutputAlphabet().stream().map(o -> o.getName()).collect(Collectors.toSet()));
		assertEquals("REJECT", read.getStartLocation().getOutput().getName());
		assertEquals(2, read.getModelTransitions().size());
	}

	@Test
	void prettyprintMergesTheTransitionsBetweenTwoLocations() throws IOException {
		NfaModel f = Import.dot2NfaModel(write("f.dot", F.replace("q1 -> q0", "q0 -> q1 [label=\"b\"];\n q1 -> q0")));
		String merged = dir.resolve("merged.dot").toString();
		Export.dot(f, merged, true);
		assertTrue(Files.readString(Path.of(merged)).contains("a, b"));
		Export.dot(f, merged, false);
		assertFalse(Files.readString(Path.of(merged)).contains("a, b"));
	}

	@Test
	void detWalkerStepsReturnAcceptOrReject() throws IOException {
		FaDetWalker walker = new FaDetWalker(Import.dot2DfaModel(write("f.dot", F)));
		assertEquals(Optional.of(FaBaseModel.ACCEPT), walker.stepInput(new InputAction("a")));
		assertTrue(walker.isAccepting());
		assertEquals(Optional.empty(), walker.stepInput(new InputAction("a")));
		assertEquals("q1", walker.getLocation().getId());
		assertEquals(Optional.of(FaBaseModel.REJECT), walker.stepInput(new InputAction("b")));
		assertFalse(walker.isAccepting());
	}
}
