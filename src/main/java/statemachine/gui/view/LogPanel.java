package statemachine.gui.view;

import javafx.application.Platform;
import javafx.beans.property.BooleanProperty;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.ListView;
import javafx.scene.control.MenuItem;
import javafx.scene.control.ToggleButton;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.Region;

/**
 * Log panel: a scrolling list of log entries with optional
 * auto-scroll-to-newest and a Clear button.
 *
 * <p>Built from an observable log list and an auto-scroll flag.</p>
 */
public final class LogPanel {

    private LogPanel() {
        // Utility class
    }

    /**
     * Builds the log panel: a top toolbar (auto-scroll toggle, Clear button)
     * above a scrolling list of the given log entries.
     *
     * @param entries           the observable log entries to display
     * @param autoScrollEnabled the observable auto-scroll flag
     * @return the log panel node
     */
    public static Node build(ObservableList<String> entries, BooleanProperty autoScrollEnabled) {
        ListView<String> listView = new ListView<>(entries);

        // Scrolls only while the auto-scroll flag is set, and skips an empty list (for example,
        // right after Clear), which has no last index.
        entries.addListener((ListChangeListener<String>) change -> {
            if (autoScrollEnabled.get() && !entries.isEmpty()) {
                // The scroll is deferred so it runs after this change notification has finished.
                // entries.size() is read when the runnable runs, so a burst of appends ends on the
                // newest entry.
                Platform.runLater(() -> listView.scrollTo(entries.size() - 1));
            }
        });

        MenuItem clearContextItem = new MenuItem("Clear");
        // The context-menu item and the toolbar button both go through clear(), which empties the
        // shared list itself, not just this view.
        clearContextItem.setOnAction(event -> clear(entries));
        listView.setContextMenu(new ContextMenu(clearContextItem));

        ToggleButton autoScrollButton = new ToggleButton("Auto-scroll");
        // The binding is bidirectional, so the toggle and the flag stay in step whichever side
        // changes, and the list listener always reads the toggle's current state.
        autoScrollButton.selectedProperty().bindBidirectional(autoScrollEnabled);
        Button clearButton = new Button("Clear");
        clearButton.setOnAction(event -> clear(entries));

        Region spacer = new Region();
        HBox.setHgrow(spacer, Priority.ALWAYS);
        HBox toolbar = new HBox(spacer, autoScrollButton, clearButton);
        toolbar.setAlignment(Pos.CENTER_LEFT);
        toolbar.setPadding(new Insets(4));
        toolbar.setSpacing(4);

        BorderPane panel = new BorderPane();
        panel.setTop(toolbar);
        panel.setCenter(listView);
        return panel;
    }

    /**
     * Clears all log entries.
     *
     * @param entries the observable log entries
     */
    public static void clear(ObservableList<String> entries) {
        entries.clear();
    }
}
