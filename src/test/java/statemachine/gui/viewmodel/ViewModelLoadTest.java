package statemachine.gui.viewmodel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import statemachine.gui.layout.Point;
import statemachine.gui.view.ViewLabelFormatter;

class ViewModelLoadTest {

	/** Per example model: its locations, start location and transition labels as the diagram shows them. */
	private static final Map<String, List<String>> EXPECTED = Map.of(
			"fa", List.of("[q0, q1]", "q0", "[a, a, b]"),
			"moore", List.of("[q0, q1]", "q0", "[push, push]"),
			"mealy", List.of("[s0, s1]", "s0", "[a/x, a/y, b/x, b/y]"),
			"ia", List.of("[q0, q1, q2]", "q0", "[!coffee, ?coin, _brew]"),
			"lts", List.of("[q0, q1]", "q0", "[close, open, read]"),
			"graph", List.of("[a, b, c, d]", "null", "[null, null, null, null]"),
			"digraph", List.of("[a, b, c, d]", "null", "[null, null, null, null]"));

	@Test
	void everyTypeLoadsWithItsDotLayoutAndReusesTheLytCache(@TempDir Path dir) throws Exception {
		for (Map.Entry<String, List<String>> expected : EXPECTED.entrySet()) {
			String type = expected.getKey();
			Path file = Files.copy(Path.of("examples", type + ".dot"), dir.resolve(type + ".dot"));
			ViewModel model = new ViewModel(file.toString());
			assertEquals(type, model.getModelType().name().toLowerCase(), type);
			assertEquals(expected.getValue(), List.of(
					model.getViewLocationsById().keySet().stream().sorted().toList().toString(),
					String.valueOf(model.getStartLocationId()),
					model.getViewTransitions().stream()
							.map(t -> String.valueOf(ViewLabelFormatter.format(model.getModelType(), t.getTransition())).replace(" ", ""))
							.sorted().toList().toString()), type);
			assertTrue(Files.isRegularFile(dir.resolve(type + ".lyt")), type);

			// Graphviz lays out top down: in pane coordinates (y down) the start arrow comes from above.
			if (model.getStartLocationId() != null) {
				assertEquals(-Math.PI / 2, model.getViewLocationsById().get(model.getStartLocationId()).startArrowAngleProperty().get(), 0.01, type);
			}
			// Every edge runs from its source's outline to its destination's outline, in the same units.
			for (ViewTransition transition : model.getViewTransitions()) {
				List<Point> points = transition.getSplinePoints();
				assertFalse(points.isEmpty(), type);
				assertEquals(1, outline(model, transition.getTransition().getSource().getId(), points.get(0)), 0.25, type);
				assertEquals(1, outline(model, transition.getTransition().getDestination().getId(), points.get(points.size() - 1)), 0.25, type);
			}

			// A second load takes the layout from the .lyt cache.
			Files.delete(dir.resolve(type + ".xdot"));
			Map<String, String> centres = centres(model);
			assertEquals(centres, centres(new ViewModel(file.toString())), type);
		}
	}

	/** Where p lies relative to the location's laid-out ellipse or box: 1 on its outline. */
	private static double outline(ViewModel model, String id, Point p) {
		ViewLocation location = model.getViewLocationsById().get(id);
		double dx = (p.x - location.xProperty().get()) / location.getLayoutRadiusX();
		double dy = (p.y - location.yProperty().get()) / location.getLayoutRadiusY();
		return location.isBoxShaped() ? Math.max(Math.abs(dx), Math.abs(dy)) : Math.hypot(dx, dy);
	}

	private static Map<String, String> centres(ViewModel model) {
		return model.getViewLocationsById().values().stream()
				.collect(Collectors.toMap(ViewLocation::getId, l -> l.xProperty().get() + "," + l.yProperty().get()));
	}
}
