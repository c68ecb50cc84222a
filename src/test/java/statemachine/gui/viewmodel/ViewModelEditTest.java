/*
 * Tests ViewModel editing, undo and redo, validation and saving, using example models copied into
 * a JUnit temp directory. Each test loads a ViewModel from a file path, or creates one from a
 * ModelType, then edits or converts it and checks the outcome. Outcomes are checked through
 * validate, writeToFile, or by loading the written file again and comparing the sorted label lists
 * built by labels. The examples are read from the relative "examples" directory, so the tests must
 * run from the project root.
 */
package statemachine.gui.viewmodel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import statemachine.gui.layout.LocationShape;
import statemachine.gui.view.ViewLabelFormatter;
import statemachine.model.conversion.serialization.ModelType;
import statemachine.model.elements.transition.DiGraphTransition;
import statemachine.model.elements.location.GraphLocation;
import statemachine.model.graphs.digraph.MultiDiGraphModel;
import statemachine.model.fsm.mealy.MealyNonDetModel;

class ViewModelEditTest {

	@Test
	void editsUndoRedoAndSaveInCanonicalForm(@TempDir Path dir) throws Exception {
		// Loading writes layout files next to the model (a .lyt appears beside out.dot below), so
		// the example is copied into the temp directory first and the original stays untouched.
		ViewModel model = new ViewModel(Files.copy(Path.of("examples", "mealy.dot"), dir.resolve("m.dot")).toString());
		assertFalse(model.getEditHistory().dirtyProperty().get());
		ViewLocation added = model.addLocationAt(10, 10);
		// The new edge runs from the example's s1 to the fresh location, whose id is taken from
		// the returned ViewLocation.
		ViewTransition edge = model.addTransition("s1", added.getId());
		model.setTransitionLabel(edge, "c / z");
		model.setLocationLabel(added.getId(), "new");
		assertTrue(model.getEditHistory().dirtyProperty().get());
		// Label edits are not recorded, so the history holds only the added location and the added
		// transition; this first undo drops the transition and leaves the example's four.
		model.getEditHistory().undo();
		assertEquals(4, model.getViewTransitions().size());
		model.getEditHistory().undo();
		// The second undo returns to the state as loaded, so the model is no longer dirty:
		// dirtiness follows the history position, not the number of edits made.
		assertFalse(model.getEditHistory().dirtyProperty().get());
		model.getEditHistory().redo();
		// Both redos bring the location and the edge back; the re-added edge is appended at index
		// 4, after the four loaded ones.
		model.getEditHistory().redo();
		// Label edits stay out of the history (DiagramView records them), so redo brings the default back.
		model.setTransitionLabel(model.getViewTransitions().get(4), "c / z");
		// Removing one of the example's transitions leaves a location without a transition for
		// some input, which breaks the property checked next.
		model.deleteTransition(model.getViewTransitions().get(0));
		// Input-enabled, declared since the load, no longer holds: a warning until undeclared.
		assertEquals(List.of("declared 'Input-enabled' but the current model does not satisfy it"), model.validate().getWarnings());
		// Undeclaring the property clears the warning; warnings never block a save, which is why
		// the write below succeeds.
		model.setDeclaredProperty(ModelProperty.INPUT_ENABLED, false);
		assertEquals(List.of(), model.validate().getWarnings());

		// Saved under the canonical ids s0, s1, ... in breadth-first order from the start.
		Path saved = dir.resolve("saved.dot");
		// A successful save marks the current history position as clean, so dirty turns false
		// again.
		assertTrue(model.writeToFile(saved.toString()).isSuccess());
		assertFalse(model.getEditHistory().dirtyProperty().get());
		String text = Files.readString(saved);
		// In breadth-first order from s0 the added location is reached third and becomes s2; the
		// edge from s1 keeps its label and is written against the new ids.
		assertTrue(text.contains("\"s2\" [label=\"new\"]") && text.contains("\"s1\" -> \"s2\" [label=\"c / z\"]"), text);
		ViewModel reread = new ViewModel(saved.toString());
		assertEquals(labels(model), labels(reread));
		// The ids read back are exactly the canonical ones, with none left over from the edited
		// model.
		assertEquals(List.of("s0", "s1", "s2"), reread.getViewLocationsById().keySet().stream().sorted().toList());
	}

	@Test
	void validationFlagsWrongLabelsAndNondeterminismAndSaveAnywayWrites(@TempDir Path dir) throws Exception {
		ViewModel fa = new ViewModel(Files.copy(Path.of("examples", "fa.dot"), dir.resolve("fa.dot")).toString());
		// Per the load test, the FA example has edges labelled a, a and b; the one back into q0 is
		// relabelled a, so q1 gets two a-transitions.
		ViewTransition back = fa.getViewTransitions().stream()
				.filter(t -> t.getTransition().getDestination().getId().equals("q0")).findFirst().get();
		fa.setTransitionLabel(back, "a");
		fa.setAccepting("q0", true);
		fa.setLocationShape("q1", LocationShape.RECTANGLE);
		ValidationResult result = fa.validate();
		assertEquals(List.of("Location 'q1': non-deterministic on input 'a' (2 transitions)"), result.getProblems());
		Path out = dir.resolve("out.dot");
		// A model with validation problems is not saved, and no file is created at all.
		assertFalse(fa.writeToFile(out.toString()).isSuccess());
		assertFalse(Files.exists(out));
		// forceWriteToFile skips the validation gate; the split count shows three edges now
		// labelled a.
		fa.forceWriteToFile(out.toString());
		assertEquals(3, Files.readString(out).split("\\[label=\"a\"\\]").length - 1);
		// Marking q0 accepting is saved as a doublecircle shape in the DOT file.
		assertTrue(Files.readString(out).contains("\"q0\" [label=\"q0\" shape=\"doublecircle\"]"));
		// The rectangle shape is not part of the DOT text but goes into the .lyt file written
		// beside it.
		assertTrue(Files.readString(dir.resolve("out.lyt")).contains("shape q1 RECTANGLE"));

		ViewModel mealy = new ViewModel(ModelType.MEALY);
		ViewLocation q0 = mealy.addLocationAt(0, 0);
		// Before any validation the sinks are those of the model as it stands.
		mealy.deadLocksHighlightedProperty().set(true);
		assertTrue(q0.deadlockProperty().get());
		ViewTransition loop = mealy.addTransition(q0.getId(), q0.getId());
		// The label is stored even though it lacks the " / " separator; isTransitionLabelValid and
		// validate are what reject it.
		mealy.setTransitionLabel(loop, "a x");
		assertFalse(mealy.isTransitionLabelValid("a x"));
		assertFalse(mealy.validate().isSuccess());
		mealy.setTransitionLabel(loop, "a / x");
		assertTrue(mealy.validate().isSuccess());
	}

	@Test
	void everyTypeSavesInEveryFormatAndReadsBackTheSame(@TempDir Path dir) throws Exception {
		for (String type : List.of("mealy", "moore", "fa", "ia", "lts", "graph", "digraph")) {
			// The GUI rejects hidden IA transitions by design, so the example's "_brew" becomes an input.
			Path file = Files.writeString(dir.resolve(type + ".dot"), Files.readString(Path.of("examples", type + ".dot")).replace("_brew", "?brew"));
			ViewModel model = new ViewModel(file.toString());
			for (String extension : List.of("dot", "mmd", "puml", "graphml", "md")) {
				Path saved = dir.resolve(type + "-saved." + extension);
				assertTrue(model.writeToFile(saved.toString()).isSuccess(), type + extension);
				if (extension.equals("md")) {
					// The md output is a Markdown fenced mermaid block; it is only checked for its
					// opening fence and is not read back.
					assertTrue(Files.readString(saved).startsWith("```mermaid\n"), type);
					continue;
				}
				// Only DOT tells an undirected graph apart; in other formats it is opened with Open As Graph.
				ViewModel reread = type.equals("graph") ? new ViewModel(saved.toString(), ModelType.GRAPH) : new ViewModel(saved.toString());
				assertEquals(model.getModelType(), reread.getModelType(), type + extension);
				assertEquals(labels(model), labels(reread), type + extension);
			}
		}
	}

	@Test
	void translateResultsReadBackAsTheirTypes(@TempDir Path dir) throws Exception {
		Path mealyFile = Files.copy(Path.of("examples", "mealy.dot"), dir.resolve("mealy.dot"));
		MealyNonDetModel mealy = statemachine.model.fsm.mealy.file.Import.MealyNonDetModelFrom(mealyFile.toString());
		// The file names record each conversion chain, for example mealy.fa.moore.dot is the FA
		// made from the Mealy machine, read back and turned into Moore.
		Path moore = dir.resolve("mealy.moore.mmd"), ia = dir.resolve("mealy.ia.puml"), fa = dir.resolve("mealy.fa.graphml");
		statemachine.model.fsm.moore.file.Export.dot(statemachine.model.fsm.mealy.conversion.Conversion.Mealy2MooreNonDetModel(mealy), moore.toString());
		statemachine.model.fsm.ia.file.Export.toFile(statemachine.model.fsm.mealy.conversion.Conversion.Mealy2IaNonDetModel(mealy), ia.toString());
		statemachine.model.fsm.fa.file.Export.dot(statemachine.model.fsm.mealy.conversion.Conversion.Mealy2FaModel(mealy), fa.toString());
		Path mealyAgain = dir.resolve("mealy.moore.mealy.dot"), faMoore = dir.resolve("mealy.fa.moore.dot");
		statemachine.model.fsm.mealy.file.Export.toFile(statemachine.model.fsm.moore.conversion.Conversion.Moore2MealyNonDetModel(
				statemachine.model.fsm.moore.file.Import.MooreNonDetModelFrom(moore.toString())), mealyAgain.toString());
		statemachine.model.fsm.moore.file.Export.dot(statemachine.model.fsm.fa.conversion.Conversion.Fa2MooreNonDetModel(
				statemachine.model.fsm.fa.file.Import.dot2NfaModel(fa.toString())), faMoore.toString());

		// Each converted file is loaded without a type, so the detected type alone must match the
		// conversion target.
		assertEquals(ModelType.MOORE, new ViewModel(moore.toString()).getModelType());
		assertEquals(ModelType.IA, new ViewModel(ia.toString()).getModelType());
		assertEquals(ModelType.FA, new ViewModel(fa.toString()).getModelType());
		assertEquals(ModelType.MEALY, new ViewModel(mealyAgain.toString()).getModelType());
		// An FA turned Moore has only the outputs ACCEPT and REJECT: it must be opened as Moore.
		ViewModel asMoore = new ViewModel(faMoore.toString(), ModelType.MOORE);
		assertTrue(asMoore.validate().isSuccess());
		// Which of the two outputs s0 carries depends on the conversion, so either one is
		// accepted.
		assertTrue(labels(asMoore).contains("s0\nREJECT") || labels(asMoore).contains("s0\nACCEPT"), labels(asMoore).toString());
	}

	@Test
	void transformToLtsWithMultilineLabelsReadsBackAsLts(@TempDir Path dir) throws Exception {
		// As MainGui's Transform builds it: a Moore location's two-line label, two merged edges.
		GraphLocation q0 = new GraphLocation("q0", Map.of("descriptor", "q0\noff")), q1 = new GraphLocation("q1", Map.of("descriptor", "q1"));
		// The descriptor and action attributes contain line breaks, and the test checks that all
		// four formats keep them.
		MultiDiGraphModel.ImmutableBuilder builder = new MultiDiGraphModel.ImmutableBuilder();
		builder.addLocation(q0);
		builder.addLocation(q1);
		builder.addTransition(new DiGraphTransition(q0, q1, Map.of("action", "push\npull")));
		builder.setStartLocation(q0);
		for (String extension : List.of("dot", "mmd", "puml", "graphml")) {
			Path file = dir.resolve("m.lts-merged." + extension);
			statemachine.model.fsm.lts.file.Export.renderFromPresentationModel(builder.build(), file.toString());
			// LTS is forced because the rendered files carry no start-type marker that the check
			// relies on.
			ViewModel lts = new ViewModel(file.toString(), ModelType.LTS);
			assertEquals(List.of("push\npull", "q0\noff", "q1"), labels(lts), extension);
		}
	}

	/** The location and transition labels as the diagram shows them, sorted. */
	private static List<String> labels(ViewModel model) {
		// Spaces are removed from transition labels only, so "a / x" and "a/x" compare equal
		// across formats; String.valueOf turns the absent labels of graphs into "null", and
		// sorting makes the order of locations and edges irrelevant.
		return java.util.stream.Stream.concat(
				model.getViewLocationsById().values().stream()
						.map(l -> ViewLabelFormatter.formatLocationLabel(model.getModelType(), l.getLocation())),
				model.getViewTransitions().stream()
						.map(t -> String.valueOf(ViewLabelFormatter.format(model.getModelType(), t.getTransition())).replace(" ", "")))
				.sorted().toList();
	}
}
