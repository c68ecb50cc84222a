/*
 * Builds a JavaFX view over a BiTraceController: a ListView backed by the controller's pair list,
 * plus toolbar controls that move the controller's pair position. The position counts executed
 * pairs. At 0 no pair has run, and at position p the rows 0 to p-1 have run, so the selected row
 * is p-1. Listeners on pairPositionProperty and on the pair list keep four things in step: the
 * selection, the dimming of rows ahead, and the last-step and on-trace flags on ViewTransitions.
 * User actions (buttons, row clicks, autorun ticks) call jumpToPosition, reset or clear on the
 * controller and then run onNavigated.
 */
package statemachine.gui.view;

import java.io.File;
import java.io.IOException;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Function;

import javafx.animation.KeyFrame;
import javafx.animation.Timeline;
import javafx.application.Platform;
import javafx.beans.binding.Bindings;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.FXCollections;
import javafx.collections.ListChangeListener;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.control.Slider;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.Tooltip;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.Region;
import javafx.scene.layout.VBox;
import javafx.stage.FileChooser;
import javafx.stage.Stage;
import javafx.util.Duration;
import javafx.util.StringConverter;

import statemachine.gui.AppSettings;
import statemachine.gui.viewmodel.BiTraceController;
import statemachine.gui.viewmodel.BiTraceFormat;
import statemachine.gui.viewmodel.TraceFileFormat;
import statemachine.gui.viewmodel.TraceStepPair;
import statemachine.gui.viewmodel.ViewTransition;

/**
 * Builds the BiTrace panel — a {@code ListView} of {@link TraceStepPair}s with format switching,
 * prev/next/clear buttons, autorun, save/load, and click-to-jump. Thin view layer; state managed by
 * {@link BiTraceController}.
 */
public final class BiTracePanel {

    /**
     * Applied to rows at or after the current position, the pairs not yet executed, so they appear
     * faded.
     */
    private static final String FUTURE_ROW_OPACITY = "-fx-opacity: 0.5;";

    /**
     * Background for the left (top) sub-row of the {@code TRANSITION_PAIR} format:
     * a slightly darker tint derived from the theme's {@code -fx-control-inner-background},
     * with tight padding.
     */
    private static final String TRANSITION_PAIR_TOP_STYLE =
            "-fx-background-color: derive(-fx-control-inner-background, -6%);"
                    + " -fx-padding: 1 4 1 4;";

    /**
     * Background for the right (bottom) sub-row of {@code TRANSITION_PAIR} rows.
     * Mirror of {@link #TRANSITION_PAIR_TOP_STYLE}: a slightly lighter tint, same padding.
     */
    private static final String TRANSITION_PAIR_BOTTOM_STYLE =
            "-fx-background-color: derive(-fx-control-inner-background, 6%);"
                    + " -fx-padding: 1 4 1 4;";

    /**
     * Never instantiated; the panel is produced only through the static builders.
     */
    private BiTracePanel() {}

    /** Non-interactive placeholder shown while no session is active. */
    public static Node buildInactive() {
        Label placeholder = new Label("No BiTrace session active.");
        placeholder.setStyle("-fx-text-fill: gray;");
        placeholder.setPadding(new Insets(10));
        placeholder.setWrapText(true);
        return placeholder;
    }

    /**
     * Builds and wires the panel. The caller supplies the owner stage (for the file dialogs)
     * and {@code onNavigated}, a Runnable invoked after every navigation action (prev, next,
     * clear, autorun, row selection, load).
     */
    public static Node build(BiTraceController controller, Stage ownerStage, Runnable onNavigated) {
        // The ListView takes the controller's observable list as its items, so pairs added or
        // removed in the controller show up as rows without copying.
        ListView<TraceStepPair> listView = new ListView<>(controller.getPairs());
        listView.setPlaceholder(new Label("No steps taken yet"));

        // Per-panel display state that starts at INPUT_OUTPUT_LEFT_RIGHT; the combo box binds to
        // it both ways, and cells read it each time they update.
        ObjectProperty<BiTraceFormat> format =
                new SimpleObjectProperty<>(BiTraceFormat.INPUT_OUTPUT_LEFT_RIGHT);

        // Cells call format.get() inside updateItem, so a format change shows only after the list
        // is refreshed (see the format listener below).
        listView.setCellFactory(list -> createCell(format, controller));

        // Shared between the selection sync and the ⇊ toggle, which binds to it both ways; starts
        // on.
        BooleanProperty autoScrollEnabled = new SimpleBooleanProperty(true);

        // Guard flag: lets us drive selection from the controller without re-triggering a jump.
        AtomicBoolean syncingSelection = new AtomicBoolean(false);
        // Maps position p to row p-1: after three steps, position 3 selects index 2, and position
        // 0 clears the selection. The flag wraps the change so the selectedIndex listener ignores
        // it. Without it, selecting would call jumpToPosition again, switch autorun off and fire
        // onNavigated.
        Runnable syncSelectionToPosition = () -> {
            syncingSelection.set(true);
            int position = controller.getPairPosition();
            if (position <= 0) {
                listView.getSelectionModel().clearSelection();
            } else {
                listView.getSelectionModel().select(position - 1);
                // Scrolls only while auto-scroll is on; the lambda captures this call's position,
                // so the deferred scroll targets the row for this position.
                if (autoScrollEnabled.get()) {
                    // Defer the scroll to a later pulse
                    Platform.runLater(() -> listView.scrollTo(position - 1));
                }
            }
            syncingSelection.set(false);
            // Forces every visible cell to rerun updateItem, since the future-row dimming depends
            // on the position, not on the item, and would otherwise go stale.
            listView.refresh();
        };
        controller.pairPositionProperty().addListener(
                (obs, oldPosition, newPosition) -> syncSelectionToPosition.run());
        // Initial sync, so a panel built mid-session shows the controller's existing position.
        syncSelectionToPosition.run();

        // ─── Autorun ───
        ToggleButton autorunButton = new ToggleButton("Run");

        // Range bounds and starting value come from AppSettings; the value is the interval in
        // seconds between autorun steps.
        Slider autorunSpeedSlider = new Slider(AppSettings.MIN_AUTORUN_INTERVAL_SECONDS,
                AppSettings.MAX_AUTORUN_INTERVAL_SECONDS, AppSettings.autorunIntervalSeconds());
        autorunSpeedSlider.setPrefWidth(40);
        autorunSpeedSlider.setStyle("-fx-font-size: 9px;");
        autorunSpeedSlider.setTooltip(new Tooltip("Autorun speed (seconds between steps)"));

        Label autorunSpeedValueLabel = new Label();
        autorunSpeedValueLabel.setStyle("-fx-font-size: 9px;");
        autorunSpeedValueLabel.setMinWidth(26);
        // Mirrors the slider with one decimal, e.g. a value of 1.25 shows as "1.3s" after %.1f
        // rounding.
        autorunSpeedValueLabel.textProperty().bind(
                Bindings.format("%.1fs", autorunSpeedSlider.valueProperty()));

        // One-element array so the lambdas below can swap the running Timeline; it holds null
        // while autorun is off.
        Timeline[] autorunTimeline = { null };
        // Advances one pair per tick, and at the end calls reset instead of stepping past it. With
        // 4 pairs the ticks move to 1, 2, 3, 4, and the tick at position 4 calls
        // controller.reset().
        Runnable autorunTick = () -> {
            int currentPosition = controller.getPairPosition();
            if (currentPosition >= controller.getPairs().size()) {
                controller.reset();
            } else {
                controller.jumpToPosition(currentPosition + 1);
            }
            onNavigated.run();
        };
        // Always stops and drops the old timeline first, so at most one runs. If the button is
        // selected, a new endless timeline with a single keyframe at the slider's value fires one
        // tick per cycle: 2.0 gives a step every 2 seconds, the first one 2 seconds after start.
        Runnable restartAutorunTimeline = () -> {
            if (autorunTimeline[0] != null) {
                autorunTimeline[0].stop();
                autorunTimeline[0] = null;
            }
            if (autorunButton.isSelected()) {
                Timeline timeline = new Timeline(new KeyFrame(
                        Duration.seconds(autorunSpeedSlider.getValue()),
                        event -> autorunTick.run()));
                timeline.setCycleCount(Timeline.INDEFINITE);
                autorunTimeline[0] = timeline;
                timeline.playFromStart();
            }
        };
        // Both toggling the button and moving the slider rebuild the timeline. Deselecting takes
        // the stop-only path, and a speed change takes effect at once.
        autorunButton.selectedProperty().addListener((obs, oldValue, isRunning) -> restartAutorunTimeline.run());
        autorunSpeedSlider.valueProperty().addListener((obs, oldValue, newValue) -> restartAutorunTimeline.run());
        // Run cannot be pressed while there are no pairs to step through.
        autorunButton.disableProperty().bind(Bindings.isEmpty(controller.getPairs()));

        // Last-step flags depend only on the controller, not on the list view, so they are wired
        // separately.
        wireLastStepHighlighting(controller);

        // Handles user-made selections only. Any such change first switches autorun off, even a
        // cleared selection (index -1), which then does nothing more. Clicking index 2 jumps to
        // position 3, so the clicked row counts as executed.
        listView.getSelectionModel().selectedIndexProperty().addListener((obs, oldIdx, newIdx) -> {
            if (syncingSelection.get()) return;
            autorunButton.setSelected(false);
            int clickedZeroBased = newIdx.intValue();
            if (clickedZeroBased < 0) return;
            controller.jumpToPosition(clickedZeroBased + 1);
            onNavigated.run();
        });

        // Re-renders the cells so each picks up the new format in buildRowContent.
        format.addListener((obs, o, n) -> listView.refresh());

        ComboBox<BiTraceFormat> formatBox = new ComboBox<>(
                FXCollections.observableArrayList(BiTraceFormat.values()));
        // One-way converter; fromString throws, which is reached only if the combo box is made
        // editable.
        formatBox.setConverter(displayNameConverter(BiTraceFormat::displayName));
        formatBox.valueProperty().bindBidirectional(format);

        CheckBox highlightTraceCheckBox = new CheckBox("Highlight");
        highlightTraceCheckBox.setTooltip(new Tooltip(
                "Highlight every step pair already executed to reach this point, in orange,"
                + " on both diagrams"));
        // Highlighting starts on; the wiring reacts to the checkbox's selected property from here
        // on.
        highlightTraceCheckBox.setSelected(true);
        wireTraceHighlighting(controller, highlightTraceCheckBox.selectedProperty());

        ToggleButton autoScrollButton = new ToggleButton("⇊");
        autoScrollButton.setTooltip(new Tooltip("Auto-scroll"));
        autoScrollButton.selectedProperty().bindBidirectional(autoScrollEnabled);

        Button previousButton = new Button("◀");
        previousButton.setTooltip(new Tooltip("Previous"));
        // Disabled at position 0, where there is nothing to step back from.
        previousButton.disableProperty().bind(controller.pairPositionProperty().lessThanOrEqualTo(0));
        // Stops autorun before stepping, so the next tick does not override the manual move; the
        // position check repeats the disabled rule.
        previousButton.setOnAction(event -> {
            autorunButton.setSelected(false);
            int currentPosition = controller.getPairPosition();
            if (currentPosition > 0) {
                controller.jumpToPosition(currentPosition - 1);
                onNavigated.run();
            }
        });

        Button nextButton = new Button("▶");
        nextButton.setTooltip(new Tooltip("Next"));
        // Depends on both the position and the list, so it re-evaluates when a pair is appended.
        // At 3 pairs and position 3 it stays disabled until a fourth pair arrives.
        nextButton.disableProperty().bind(Bindings.createBooleanBinding(
                () -> controller.getPairPosition() >= controller.getPairs().size(),
                controller.pairPositionProperty(), controller.getPairs()));
        nextButton.setOnAction(event -> {
            autorunButton.setSelected(false);
            int currentPosition = controller.getPairPosition();
            if (currentPosition < controller.getPairs().size()) {
                controller.jumpToPosition(currentPosition + 1);
                onNavigated.run();
            }
        });

        Button clearButton = new Button("⌫");
        clearButton.setTooltip(new Tooltip("Clear trace"));
        // Stops autorun before clearing, so no tick runs against the emptied trace.
        clearButton.setOnAction(event -> {
            autorunButton.setSelected(false);
            controller.clear();
            onNavigated.run();
        });

        HBox autorunSpeedBox = new HBox(2, autorunSpeedSlider, autorunSpeedValueLabel);
        autorunSpeedBox.setAlignment(Pos.CENTER_LEFT);

        Region navigationSpacer = new Region();
        // The trailing spacer absorbs the extra width, keeping the navigation controls packed at
        // the left.
        HBox.setHgrow(navigationSpacer, Priority.ALWAYS);
        HBox navigationRow = new HBox(6,
                previousButton, nextButton,
                autorunButton, autorunSpeedBox,
                navigationSpacer);
        navigationRow.setAlignment(Pos.CENTER_LEFT);

        Region formatSpacer = new Region();
        // The spacer pushes the auto-scroll toggle to the right edge, away from the format box.
        HBox.setHgrow(formatSpacer, Priority.ALWAYS);
        HBox formatRow = new HBox(6, formatBox, formatSpacer, autoScrollButton);
        formatRow.setAlignment(Pos.CENTER_LEFT);

        Button saveButton = new Button("⇩");
        saveButton.setTooltip(new Tooltip("Save"));
        // Saving leaves the position unchanged, so neither autorun nor onNavigated is touched.
        saveButton.setOnAction(event -> onSave(controller, ownerStage));

        Button loadButton = new Button("▤");
        loadButton.setTooltip(new Tooltip("Load"));
        // Autorun is stopped before the trace is replaced. onNavigated runs even if the dialog was
        // cancelled or loading failed, since onLoad reports failures itself.
        loadButton.setOnAction(event -> {
            autorunButton.setSelected(false);
            onLoad(controller, ownerStage);
            onNavigated.run();
        });

        Region fileSpacer = new Region();
        // Splits the file buttons on the left from the highlight and clear controls on the right.
        HBox.setHgrow(fileSpacer, Priority.ALWAYS);
        HBox fileRow = new HBox(6, saveButton, loadButton,
                fileSpacer, highlightTraceCheckBox, clearButton);
        fileRow.setAlignment(Pos.CENTER_LEFT);

        VBox toolbar = new VBox(4, navigationRow, formatRow, fileRow);
        toolbar.setPadding(new Insets(4));

        BorderPane panel = new BorderPane();
        panel.setTop(toolbar);
        panel.setCenter(listView);
        return panel;
    }

    /**
     * Sets the last-step flag on the left and right {@link ViewTransition}s of the step pair just
     * before the current position, clearing the flag on the previously marked ones. Re-runs
     * whenever the position or the pair list changes.
     */
    private static void wireLastStepHighlighting(BiTraceController controller) {
        // Remembers exactly which transitions were flagged, so the next refresh clears only those
        // instead of scanning every pair.
        ViewTransition[] lastLeft = { null };
        ViewTransition[] lastRight = { null };
        Runnable refresh = () -> {
            if (lastLeft[0] != null) { lastLeft[0].lastStepProperty().set(false); lastLeft[0] = null; }
            if (lastRight[0] != null) { lastRight[0].lastStepProperty().set(false); lastRight[0] = null; }
            int position = controller.getPairPosition();
            List<TraceStepPair> pairs = controller.getPairs();
            // Position 0 means nothing has run. A position above the list size would index out of
            // range, so either case leaves no transition flagged.
            if (position <= 0 || position > pairs.size()) return;
            // Index position-1 is the most recently executed pair, e.g. position 2 reads
            // pairs.get(1); either side may be absent, so each is flagged only if present.
            TraceStepPair step = pairs.get(position - 1);
            step.getLeftTransition().ifPresent(transition -> {
                transition.lastStepProperty().set(true);
                lastLeft[0] = transition;
            });
            step.getRightTransition().ifPresent(transition -> {
                transition.lastStepProperty().set(true);
                lastRight[0] = transition;
            });
        };
        // Both listeners are needed because a position change and a list change can each alter
        // which pair is last.
        controller.pairPositionProperty().addListener((observable, oldPosition, newPosition) -> refresh.run());
        controller.getPairs().addListener((ListChangeListener<TraceStepPair>) change -> refresh.run());
        // Initial pass applies flags for the state present when the panel is built.
        refresh.run();
    }

    /**
     * Sets the on-trace flag on every {@link ViewTransition} of the step pairs executed up to the
     * current position, while {@code enabled} is true. Previously marked transitions are unmarked
     * first. Re-runs whenever {@code enabled}, the position or the pair list changes.
     */
    private static void wireTraceHighlighting(BiTraceController controller,
            BooleanProperty enabled) {
        // A set, so a transition reached by several pairs is stored once and cleared once on the
        // next reconcile.
        Set<ViewTransition> currentlyMarked = new HashSet<>();
        // Rebuilds from scratch on each change: unflag everything previously marked, then mark the
        // first position pairs again, which costs work proportional to the position.
        Runnable reconcile = () -> {
            for (ViewTransition transition : currentlyMarked) {
                transition.onTraceProperty().set(false);
            }
            currentlyMarked.clear();
            // When unchecked only the clearing runs, so turning the checkbox off removes every
            // on-trace flag.
            if (!enabled.get()) {
                return;
            }
            List<TraceStepPair> pairs = controller.getPairs();
            // Clamped to the list size, so position 5 with 3 pairs marks all 3 pairs without
            // indexing past the end.
            int wanted = Math.min(controller.getPairPosition(), pairs.size());
            for (int index = 0; index < wanted; index++) {
                TraceStepPair step = pairs.get(index);
                step.getLeftTransition().ifPresent(transition -> {
                    transition.onTraceProperty().set(true);
                    currentlyMarked.add(transition);
                });
                step.getRightTransition().ifPresent(transition -> {
                    transition.onTraceProperty().set(true);
                    currentlyMarked.add(transition);
                });
            }
        };
        // The checkbox, the position and the list can each change the marked set, so all three
        // trigger a reconcile.
        enabled.addListener((observable, oldValue, newValue) -> reconcile.run());
        controller.pairPositionProperty().addListener((observable, oldPosition, newPosition) -> reconcile.run());
        controller.getPairs().addListener((ListChangeListener<TraceStepPair>) change -> reconcile.run());
        reconcile.run();
    }

    /**
     * Shows null as an empty string and any other value through the given function, e.g.
     * BiTraceFormat::displayName.
     */
    private static <T> StringConverter<T> displayNameConverter(Function<T, String> displayName) {
        return new StringConverter<T>() {
            @Override public String toString(T value) { return value == null ? "" : displayName.apply(value); }
            @Override public T fromString(String text) { throw new UnsupportedOperationException(); }
        };
    }

    private static ListCell<TraceStepPair> createCell(ObjectProperty<BiTraceFormat> format,
                                                      BiTraceController controller) {
        return new ListCell<TraceStepPair>() {
            @Override protected void updateItem(TraceStepPair pair, boolean empty) {
                // Captured before super.updateItem replaces it: cells are recycled, so the pair
                // this cell showed loses its hover highlight and is not left highlighted.
                TraceStepPair previousPair = getItem();
                super.updateItem(pair, empty);
                if (previousPair != null) {
                    previousPair.getLeftTransition().ifPresent(t -> t.highlightedProperty().set(false));
                    previousPair.getRightTransition().ifPresent(t -> t.highlightedProperty().set(false));
                }
                // Every per-item setting is reset first, so a recycled cell keeps no handlers,
                // tooltip or style from its previous pair; empty cells end up blank.
                setOnMouseEntered(null);
                setOnMouseExited(null);
                setTooltip(null);
                setGraphic(null);
                setStyle("");
                if (empty || pair == null) {
                    return;
                }
                // Content is set as a graphic, with no cell text, and built for the format current
                // at this update.
                setGraphic(buildRowContent(pair, format.get()));
                setTooltip(new Tooltip("left: " + pair.getLeftTransitionLine()
                        + "\nright: " + pair.getRightTransitionLine()));
                // getIndex is zero-based, so at position 2 rows 0 and 1 render normally and row 2
                // onward is dimmed; this stays correct only because the position sync refreshes
                // the list.
                boolean isStepAhead = getIndex() >= controller.getPairPosition();
                setStyle(isStepAhead ? FUTURE_ROW_OPACITY : "");
                // Hovering sets the highlighted flag on the pair's transitions, and leaving clears
                // it; either side may be absent.
                setOnMouseEntered(event -> {
                    pair.getLeftTransition().ifPresent(t -> t.highlightedProperty().set(true));
                    pair.getRightTransition().ifPresent(t -> t.highlightedProperty().set(true));
                });
                setOnMouseExited(event -> {
                    pair.getLeftTransition().ifPresent(t -> t.highlightedProperty().set(false));
                    pair.getRightTransition().ifPresent(t -> t.highlightedProperty().set(false));
                });
            }
        };
    }

    private static Node buildRowContent(TraceStepPair pair, BiTraceFormat format) {
        // Any format other than INPUT or TRANSITION_PAIR falls through to the input/output layout.
        switch (format) {
            case INPUT:
                return new Label(pair.getInputLine());
            case TRANSITION_PAIR:
                return buildTransitionPairRows(pair);
            case INPUT_OUTPUT_LEFT_RIGHT:
            default:
                return buildInputOutputLeftRightRow(pair);
        }
    }

    /**
     * Minimum widths roughly line up columns across rows: input at least 90px, left output at
     * least 110px, right output taking the rest.
     */
    private static Node buildInputOutputLeftRightRow(TraceStepPair pair) {
        Label inputLabel = new Label(pair.getInputLine());
        inputLabel.setMinWidth(90);
        Label leftOutputLabel = new Label(pair.getLeftOutputText());
        leftOutputLabel.setMinWidth(110);
        Label rightOutputLabel = new Label(pair.getRightOutputText());
        HBox row = new HBox(10, inputLabel, leftOutputLabel, rightOutputLabel);
        row.setAlignment(Pos.CENTER_LEFT);
        return row;
    }

    /**
     * Compact two-label row: the left and right transition lines stacked vertically,
     * each with its own tinted background and 1px vertical padding.
     */
    private static Node buildTransitionPairRows(TraceStepPair pair) {
        Label leftLabel  = new Label(pair.getLeftTransitionLine());
        leftLabel.setMaxWidth(Double.MAX_VALUE);
        leftLabel.setStyle(TRANSITION_PAIR_TOP_STYLE);
        Label rightLabel = new Label(pair.getRightTransitionLine());
        rightLabel.setMaxWidth(Double.MAX_VALUE);
        rightLabel.setStyle(TRANSITION_PAIR_BOTTOM_STYLE);
        VBox rows = new VBox(leftLabel, rightLabel);
        rows.setMaxWidth(Double.MAX_VALUE);
        return rows;
    }

    /**
     * The filter and default file name both use the INPUT format's extension. A null file means
     * the dialog was cancelled. A write failure is shown in a modal error alert, and nothing else
     * changes.
     */
    private static void onSave(BiTraceController controller, Stage ownerStage) {
        FileChooser chooser = new FileChooser();
        chooser.setTitle("Save BiTrace");
        chooser.getExtensionFilters().add(
                new FileChooser.ExtensionFilter("Input trace files",
                        "*" + TraceFileFormat.INPUT.fileExtension()));
        chooser.setInitialFileName("bitrace" + TraceFileFormat.INPUT.fileExtension());
        File file = chooser.showSaveDialog(ownerStage);
        if (file == null) return;
        try {
            controller.writeToFile(file.getAbsolutePath());
        } catch (IOException ioException) {
            new Alert(Alert.AlertType.ERROR,
                    "Could not save BiTrace:\n" + ioException.getMessage()).showAndWait();
        }
    }

    /**
     * Filters on "*.trc" directly. A null file means cancel. An IOException or
     * IllegalArgumentException from loading is reported through the same modal alert, so failures
     * do not propagate to the button handler.
     */
    private static void onLoad(BiTraceController controller, Stage ownerStage) {
        FileChooser chooser = new FileChooser();
        chooser.setTitle("Load BiTrace");
        chooser.getExtensionFilters().add(
                new FileChooser.ExtensionFilter("Trace files", "*.trc"));
        File file = chooser.showOpenDialog(ownerStage);
        if (file == null) return;
        try {
            controller.loadFromFile(file.getAbsolutePath());
        } catch (IOException | IllegalArgumentException e) {
            new Alert(Alert.AlertType.ERROR,
                    "Could not load BiTrace:\n" + e.getMessage()).showAndWait();
        }
    }
}
