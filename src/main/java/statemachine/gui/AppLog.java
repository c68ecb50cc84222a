package statemachine.gui;

import javafx.application.Platform;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

/** The in-memory application log. */
public final class AppLog {
    private static final ObservableList<String> entries = FXCollections.observableArrayList();

    private AppLog() {}

    public static ObservableList<String> entries() { return entries; }

    /** Safe to call from any thread. */
    public static void log(String message) {
        // Observers of this list may be UI controls, so once the toolkit runs, adds happen on the
        // FX thread; runLater queues each message in posting order.
        if (Platform.isFxApplicationThread()) {
            entries.add(message);
        } else {
            try {
                Platform.runLater(() -> entries.add(message));
            } catch (IllegalStateException e) {
                // JavaFX toolkit not (yet) running, e.g. very early startup.
                entries.add(message);
            }
        }
    }
}
