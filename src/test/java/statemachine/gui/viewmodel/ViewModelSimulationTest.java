package statemachine.gui.viewmodel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import statemachine.model.elements.action.InputAction;
import statemachine.model.elements.action.OutputAction;

class ViewModelSimulationTest {

	/** An IA without hidden steps, so inputs and outputs can both be walked. */
	private static final String IA = "digraph ia {\n__start0 [label=\"\" shape=\"none\"];\n__start0 -> q0;\n"
			+ "q0 -> q1 [label=\"?coin\"];\nq1 -> q0 [label=\"!coffee\"];\nq1 -> q1 [label=\"?coin\"];\n}\n";

	/** Per type: the actions stepped and the transition lines they give. */
	private static final Map<String, List<String>> STEPS = Map.of(
			"fa", List.of("a", "b", "a", "q0 --a/ACCEPT--> q1", "q1 --b/REJECT--> q0", "q0 --a/ACCEPT--> q1"),
			"moore", List.of("push", "push", "q0 --push--> q1 [on]", "q1 --push--> q0 [off]"),
			"mealy", List.of("a", "b", "a", "s0 --a/x--> s1", "s1 --b/x--> s1", "s1 --a/y--> s0"),
			"ia", List.of("?coin", "!coffee", "?coin", "q0 --?coin--> q1", "q1 --!coffee--> q0", "q0 --?coin--> q1"),
			"lts", List.of("open", "read", "close", "q0 --open--> q1", "q1 --read--> q1", "q1 --close--> q0"));

	@Test
	void stepsResetsAndReplaysSavedTracesInEveryFormat(@TempDir Path dir) throws Exception {
		for (Map.Entry<String, List<String>> entry : STEPS.entrySet()) {
			String type = entry.getKey();
			List<String> actions = entry.getValue().subList(0, entry.getValue().size() / 2);
			List<String> lines = entry.getValue().subList(actions.size(), entry.getValue().size());
			ViewModel model = new ViewModel(model(dir, type, type).toString());
			String start = model.getStartLocationId();
			for (String action : actions) {
				step(model, action);
			}
			assertEquals(lines, transitionLines(model), type);
			assertEquals(lines.get(lines.size() - 1).replaceAll(".*--> (\\w+).*", "$1"), active(model), type);

			// An action the current location does not offer is refused and leaves the trace alone.
			assertThrows(IllegalArgumentException.class, () -> model.stepInput(new InputAction("zz")), type);
			assertEquals(lines.size(), model.getTraceSteps().size(), type);

			// Back one row, then reset: the rows stay, the walker returns to the start.
			model.jumpToPosition(1);
			assertEquals(lines.get(0).replaceAll(".*--> (\\w+).*", "$1"), active(model), type);
			model.reset();
			assertEquals(List.of(0, lines.size(), start), List.of(model.getTracePosition(), model.getTraceSteps().size(), active(model)), type);

			model.jumpToPosition(lines.size());
			for (TraceFileFormat format : TraceFileFormat.values()) {
				String file = dir.resolve(type + format.fileExtension()).toString();
				model.writeTraceToFile(file, format);
				model.clearTrace();
				assertTrue(model.getTraceSteps().isEmpty(), type);
				model.loadTraceFromFile(file);
				assertEquals(lines, transitionLines(model), type + " " + format);
				assertEquals(lines.size(), model.getTracePosition(), type + " " + format);
			}
		}
	}

	@Test
	void compareGivesEqualityOrTheDistinguishingTrace(@TempDir Path dir) throws Exception {
		// Per type: the change that makes the second model differ, and the trace that shows it.
		Map<String, List<String>> variants = Map.of(
				"fa", List.of("q1 -> q1", "q1 -> q0", "[?a]", "?a"),
				"moore", List.of("{q1|on}", "{q1|off}", "[]", "?push"),
				"mealy", List.of("s1 -> s1 [label=\"b / x\"]", "s1 -> s1 [label=\"b / y\"]", "[?a]", "?b"),
				"ia", List.of("!coffee", "!tea", "[?coin]", "!coffee"),
				"lts", List.of("\"read\"", "\"write\"", "[?open]", "?read"));
		for (Map.Entry<String, List<String>> entry : variants.entrySet()) {
			String type = entry.getKey();
			List<String> v = entry.getValue();
			ViewModel model = new ViewModel(model(dir, type, type).toString());
			assertTrue(model.compareWith(new ViewModel(model(dir, type, type + "Copy").toString())).isEqual(), type);

			Path variant = model(dir, type, type + "Variant");
			Files.writeString(variant, Files.readString(variant).replace(v.get(0), v.get(1)));
			ModelDiff diff = model.compareWith(new ViewModel(variant.toString()));
			assertEquals(List.of(false, v.get(2), v.get(3)),
					List.of(diff.isEqual(), diff.getCommonActions().toString(), diff.getDiscriminatingAction().toString()), type);
		}
		ViewModel fa = new ViewModel(dir.resolve("fa.dot").toString());
		assertThrows(IllegalArgumentException.class, () -> fa.compareWith(new ViewModel(dir.resolve("lts.dot").toString())));
	}

	@Test
	void randomWalkersReplayTheBranchTheTraceRecordedOrTheOneClicked(@TempDir Path dir) throws Exception {
		// A non-deterministic FA, and a digraph whose unlabelled edges all share one input.
		Path nfa = Files.writeString(dir.resolve("nfa.dot"), "digraph fa {\n__start0 [label=\"\" shape=\"none\"];\n"
				+ "__start0 -> q0;\nq0 -> q1 [label=\"a\"];\nq0 -> q2 [label=\"a\"];\nq0 -> q3 [label=\"a\"];\n}\n");
		Path digraph = Files.copy(Path.of("examples", "digraph.dot"), dir.resolve("digraph.dot"));
		for (Path file : List.of(nfa, digraph)) {
			ViewModel model = new ViewModel(file.toString());
			if (model.getStartLocationId() == null) {
				model.setTraceStartLocation("c");
				model.linkWalker();
			}
			String from = active(model);
			List<ViewTransition> branches = model.getViewTransitions().stream()
					.filter(t -> t.getTransition().getSource().getId().equals(from)).toList();
			ViewTransition last = branches.get(branches.size() - 1);
			model.stepTransition(last);
			String to = last.getTransition().getDestination().getId();
			for (int i = 0; i < 20; i++) {
				model.jumpToPosition(0);
				model.jumpToPosition(1);
				assertEquals(to, active(model), file.toString());
			}
			// Back one row, another branch clicked: it is stepped and replaces the recorded row.
			model.jumpToPosition(0);
			model.stepTransition(branches.get(0));
			String other = branches.get(0).getTransition().getDestination().getId();
			assertEquals(List.of(other, other, 1), List.of(active(model),
					model.getTraceSteps().get(0).getDestinationId(), model.getTraceSteps().size()), file.toString());
			// A step over an unlabelled digraph edge is an empty line that loads back as a step.
			String trace = dir.resolve("t.trc").toString();
			model.writeTraceToFile(trace, TraceFileFormat.INPUT);
			model.clearTrace();
			model.loadTraceFromFile(trace);
			assertEquals(1, model.getTraceSteps().size(), file.toString());
			model.unlinkWalker();
			assertTrue(model.getEnabledInputs().isEmpty(), file.toString());
		}
	}

	@Test
	void cursorWalkerAndTraceStayTogetherWhenStoppedRevalidatedOrEdited(@TempDir Path dir) throws Exception {
		ViewModel model = new ViewModel(model(dir, "mealy", "mealy").toString());
		step(model, "a");
		step(model, "b");
		List<String> lines = transitionLines(model);
		String file = dir.resolve("t.trc").toString();
		model.writeTraceToFile(file, TraceFileFormat.TRANSITION);
		// A new walker stands at the start: the rows stay, the cursor goes back to 0.
		model.validate();
		assertEquals(List.of(0, 2, "s0"), List.of(model.getTracePosition(), model.getTraceSteps().size(), active(model)));

		// Cleared while stopped: the cursor is 0 and the walker starts over when linked again.
		step(model, "a");
		model.unlinkWalker();
		model.clearTrace();
		assertEquals(0, model.getTracePosition());
		model.writeTraceToFile(dir.resolve("empty.trc").toString(), TraceFileFormat.INPUT);
		model.linkWalker();
		assertEquals("s0", active(model));

		// Loaded while stopped: replayed from the start.
		step(model, "a");
		model.unlinkWalker();
		model.loadTraceFromFile(file);
		assertEquals(List.of(lines, 2, "s1"), List.of(transitionLines(model), model.getTracePosition(), active(model)));

		// The walker's location deleted in edit mode: back to the start; the start deleted: no walker until undone.
		model.stopSimulationForModeSwitch();
		model.deleteLocation("s1");
		model.resetForModeSwitch();
		assertEquals("s0", active(model));
		model.stopSimulationForModeSwitch();
		model.deleteLocation("s0");
		model.resetForModeSwitch();
		assertTrue(model.getEnabledInputs().isEmpty());
		model.getEditHistory().undo();
		assertTrue(model.validate().isSuccess());
	}

	/** Copies the example model of the type (the test's own IA) to dir under the given name. */
	private static Path model(Path dir, String type, String name) throws Exception {
		Path file = dir.resolve(name + ".dot");
		return type.equals("ia") ? Files.writeString(file, IA) : Files.copy(Path.of("examples", type + ".dot"), file);
	}

	private static void step(ViewModel model, String action) {
		if (action.startsWith("!")) {
			model.stepOutput(new OutputAction(action.substring(1)));
		} else {
			model.stepInput(new InputAction(action.replace("?", "")));
		}
	}

	private static List<String> transitionLines(ViewModel model) {
		return model.getTraceSteps().stream().map(TraceStep::getTransitionLine).toList();
	}

	private static String active(ViewModel model) {
		return model.getViewLocationsById().values().stream().filter(l -> l.activeProperty().get())
				.map(ViewLocation::getId).findFirst().orElse(null);
	}
}
