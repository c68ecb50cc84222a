/*
 * Drives the diagram and the Properties panel of a loaded example model with synthetic mouse, key
 * and action events. One test edits a transition label inline on the diagram, checks that the
 * panel built from the selection callback shows the new input and output, and then edits the
 * output there. The other replaces the raw label ?coin of the ia example through the panel's label
 * row. Each test body runs as a FutureTask on the FX thread, and its result is checked on the test
 * thread within 30 seconds.
 */
package statemachine.gui.view;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.event.ActionEvent;
import javafx.geometry.Bounds;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.Pane;
import javafx.scene.text.Text;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import statemachine.gui.viewmodel.ViewModel;
import statemachine.gui.viewmodel.ViewTransition;

/** Needs a display for the JavaFX toolkit (.ci/run runs the tests under Xvfb). */
class DiagramViewTest {

	@BeforeAll
	static void startToolkit() {
		try {
			Platform.startup(() -> { });
		} catch (IllegalStateException alreadyStarted) {
			// another test class started it
		}
	}

	@Test
	void inlineLabelEditReachesThePropertiesPanel(@TempDir Path dir) throws Exception {
		ViewModel model = new ViewModel(Files.copy(Path.of("examples", "mealy.dot"), dir.resolve("m.dot")).toString());
		// Picks the transition whose edit text is a/x, so its label can be read back after the
		// edits.
		ViewTransition edge = model.getViewTransitions().stream()
				.filter(t -> ViewLabelFormatter.formatTransitionEditText(model.getModelType(), t.getTransition()).equals("a/x"))
				.findFirst().get();
		FutureTask<String> task = new FutureTask<>(() -> {
			// Joined as MainGui joins them: every reported selection rebuilds the Properties panel.
			Pane[] panel = new Pane[1];
			// Only the transition selection callback matters here. Each selection rebuilds the
			// Properties panel into panel[0] with the commit callback the diagram passes, so edits
			// made in the panel go through that commit.
			Pane diagram = DiagramView.build(model, transition -> { }, new SimpleBooleanProperty(true),
					new SimpleBooleanProperty(), new SimpleBooleanProperty(), new SimpleBooleanProperty(),
					new SimpleBooleanProperty(), new SimpleBooleanProperty(), (location, commit) -> { },
					(transition, commit) -> panel[0] = PropertiesPanel.build(model.getModelType(), null, null, null,
							null, transition, commit, null, true),
					group -> { });
			// Finds the drawn a/x text so the clicks can be aimed at its centre in scene
			// coordinates.
			Text label = (Text) DiagramView.exportableContent(diagram).get(0).lookupAll("Text").stream()
					.filter(node -> ((Text) node).getText().equals("a/x")).findFirst().get();
			Bounds bounds = label.localToScene(label.getBoundsInLocal());
			// Presses with click counts 1 and then 2 make a double click on the label, after which
			// the diagram holds an inline text field.
			for (int clicks = 1; clicks <= 2; clicks++) {
				diagram.fireEvent(new MouseEvent(MouseEvent.MOUSE_PRESSED, bounds.getCenterX(), bounds.getCenterY(), 0, 0,
						MouseButton.PRIMARY, clicks, false, false, false, false, true, false, false, false, false, true, null));
			}
			TextField inline = (TextField) diagram.getChildren().stream().filter(TextField.class::isInstance).findFirst().get();
			inline.setText("d/w");
			// Firing the action commits the inline text. The panel's two text fields must then
			// show the new input d and output w.
			inline.fireEvent(new ActionEvent());

			List<Node> fields = List.copyOf(panel[0].lookupAll(".text-field"));
			assertEquals(List.of("d", "w"), fields.stream().map(field -> ((TextField) field).getText()).toList());
			((TextField) fields.get(1)).setText("v");
			// Setting the output field to v and firing its action commits through the panel, so
			// the transition's edit text becomes d/v.
			fields.get(1).fireEvent(new ActionEvent());
			return ViewLabelFormatter.formatTransitionEditText(model.getModelType(), edge.getTransition());
		});
		Platform.runLater(task);
		assertEquals("d/v", task.get(30, TimeUnit.SECONDS));
	}

	@Test
	void rawIaLabelOfAnotherKindShowsInTheLabelRow(@TempDir Path dir) throws Exception {
		ViewModel model = new ViewModel(Files.copy(Path.of("examples", "ia.dot"), dir.resolve("ia.dot")).toString());
		ViewTransition edge = model.getViewTransitions().stream()
				.filter(t -> ViewLabelFormatter.formatTransitionEditText(model.getModelType(), t.getTransition()).equals("?coin"))
				.findFirst().get();
		FutureTask<String> task = new FutureTask<>(() -> {
			Pane panel = PropertiesPanel.build(model.getModelType(), null, null, null, null, edge,
					label -> model.setTransitionLabel(edge, label), null, true);
			// In a scene, so the kind box has its skin and fires its action as in the window.
			new Scene(panel).getRoot().applyCss();
			// The row's label shows the raw text ?coin, and a double click on it puts a text field
			// into the same parent row.
			Label row = (Label) panel.lookupAll(".label").stream().filter(node -> ((Label) node).getText().equals("?coin"))
					.findFirst().get();
			javafx.scene.Parent labelRow = row.getParent();
			row.fireEvent(new MouseEvent(MouseEvent.MOUSE_CLICKED, 0, 0, 0, 0, MouseButton.PRIMARY, 2, false, false, false,
					false, true, false, false, false, false, true, null));
			TextField raw = (TextField) labelRow.getChildrenUnmodifiable().stream()
					.filter(TextField.class::isInstance).findFirst().get();
			raw.setText("!tea");
			// Enter commits the raw text through the callback, which sets the model's label, so
			// both the row and the model's edit text must read !tea.
			raw.fireEvent(new KeyEvent(KeyEvent.KEY_PRESSED, "", "", KeyCode.ENTER, false, false, false, false));
			return row.getText() + " " + ViewLabelFormatter.formatTransitionEditText(model.getModelType(), edge.getTransition());
		});
		Platform.runLater(task);
		assertEquals("!tea !tea", task.get(30, TimeUnit.SECONDS));
	}
}
