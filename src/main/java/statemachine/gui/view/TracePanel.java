package statemachine.gui.view;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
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
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.FXCollections;
import javafx.collections.ListChangeListener;
import javafx.collections.MapChangeListener;
import javafx.collections.ObservableList;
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
import statemachine.gui.viewmodel.TraceFileFormat;
import statemachine.gui.viewmodel.TraceStep;
import statemachine.gui.viewmodel.ViewModel;
import statemachine.gui.viewmodel.ViewTransition;

/**
 * Trace panel: a list of the steps taken so far, with navigation, autorun, start-location,
 * format, highlighting and save/load controls. All model behaviour lives in {@link ViewModel}.
 *
 * Steps already replayed ({@code index < position}) are drawn fully opaque; future steps
 * are dimmed to half opacity. {@code position} is the trace position
 * (0 = no step taken yet; {@code i+1} = step {@code i} taken).
 */
public final class TracePanel {
    /**
     * Applied to the rows not replayed yet (those at index {@code >= position}).
     */
    private static final String FUTURE_ROW_OPACITY = "-fx-opacity: 0.5;";

    /**
     * Holds only static helpers; never instantiated.
     */
    private TracePanel() {}

    /**
     * Builds a trace panel driven by {@code viewModel}. The auto-scroll toggle button binds to
     * {@code autoScrollEnabled}. Save/load dialogs are owned by {@code ownerStage}; after the walker
     * changed state (step navigation, reset, cleared or loaded trace, start location, link toggle),
     * {@code onNavigated} is invoked.
     */
    public static Node build(ViewModel viewModel, BooleanProperty autoScrollEnabled, Stage ownerStage, Runnable onNavigated) {
        ListView<TraceStep> listView = new ListView<>(viewModel.getTraceSteps());
        listView.setPlaceholder(new Label("No steps taken yet"));
        // Which format the rows are rendered in; changed by the format selector below.
        ObjectProperty<TraceFileFormat> format = new SimpleObjectProperty<>(TraceFileFormat.INPUT_OUTPUT);
        // Every cell reads the same format property, so one change to it restyles all rows after
        // the refresh below.
        listView.setCellFactory(lv -> TracePanel.createCell(format, viewModel));

        // The list's selection tracks the step the walker is at.
        // syncingSelection guards against feedback loops between user selection changes and
        // this programmatic re-selection.
        //
        // A one-directional mirror from the model: when the model's position moves, move the
        // selection to where the walker now stands. The cell's hover highlight is
        // driven directly off each cell's own hover (see TracePanel.createCell).
        AtomicBoolean syncingSelection = new AtomicBoolean(false);
        Runnable syncSelectionToPosition = () -> {
            // Programmatic re-selection must not be treated by the selection listener
            // as if the user had navigated.
            syncingSelection.set(true);
            // Row n holds step n, so position p selects row p-1. For example, position 3 selects
            // row 2 and position 0 clears the selection.
            int position = viewModel.getTracePosition();
            boolean autoScroll = false;
            // Covers position 0 and any negative value; the selection is cleared rather than set
            // to row -1.
            if (position <= 0) {
                listView.getSelectionModel().clearSelection();
            } else {
                listView.getSelectionModel().select(position - 1);
                // Keep the current step on screen as the walker advances, but only when auto-scroll
                // is enabled. The jump is deferred to a later pulse.
                autoScroll = autoScrollEnabled.get();
                if (autoScroll) {
                    int rowIndex = position - 1;
                    // rowIndex is copied into its own local so the deferred lambda captures a
                    // fixed value. Scrolling later lets the list settle after the new selection
                    // first.
                    Platform.runLater(() -> listView.scrollTo(rowIndex));
                }
            }
            // The selection listener fires synchronously inside select/clearSelection, so the flag
            // must stay set until both have returned.
            syncingSelection.set(false);
            // Rows whose past/future state changed need a re-style so their opacity follows the walker.
            listView.refresh();
        };
        viewModel.tracePositionProperty().addListener((obs, oldValue, newValue) -> syncSelectionToPosition.run());
        // Applies the starting position once, since the listener only reacts to later changes.
        syncSelectionToPosition.run();

        // Autorun: when toggled on, replay steps one by one at the slider's speed; reaching
        // the end of the trace resets to the start. The timeline is created and started only
        // while the toggle is on, so toggling off simply stops it.
        ToggleButton autorunButton = new ToggleButton("Run");
        Slider autorunSpeedSlider = new Slider(AppSettings.MIN_AUTORUN_INTERVAL_SECONDS,
                AppSettings.MAX_AUTORUN_INTERVAL_SECONDS, AppSettings.autorunIntervalSeconds());
        autorunSpeedSlider.setPrefWidth(40.0);
        autorunSpeedSlider.setStyle("-fx-font-size: 9px;");
        autorunSpeedSlider.setTooltip(new Tooltip("Autorun speed (seconds between steps)"));
        // Read-only readout of the slider's current value.
        Label autorunSpeedValueLabel = new Label();
        autorunSpeedValueLabel.setStyle("-fx-font-size: 9px;");
        autorunSpeedValueLabel.setMinWidth(26.0);
        autorunSpeedValueLabel.textProperty().bind(Bindings.format("%.1fs", autorunSpeedSlider.valueProperty()));

        // A one-element holder so the timeline can be read, stopped and replaced from the
        // toggle listener and the speed listener alike.
        final Timeline[] autorunTimeline = {null};
        // Advances the walker one step with wrap-around and notifies the caller.
        Runnable autorunTick = () -> {
            int position = viewModel.getTracePosition();
            // Wrap around: at/after the last step, start over from the beginning.
            if (position >= viewModel.getTraceSteps().size()) {
                viewModel.reset();
            } else {
                viewModel.jumpToPosition(position + 1);
            }
            // Runs on every tick, including a wrap-around reset.
            onNavigated.run();
        };
        // (Re)creates the autorun timeline: stops any existing one, then, if the toggle is on, builds
        // a timeline whose single key frame steps the walker at the slider's current speed, with
        // an indefinite number of cycles. Called when the toggle flips and when the
        // speed changes (so a slider change immediately takes effect).
        Runnable restartAutorunTimeline = () -> {
            if (autorunTimeline[0] != null) {
                // Stopping before replacing ensures at most one timeline ever ticks.
                autorunTimeline[0].stop();
                autorunTimeline[0] = null;
            }
            if (autorunButton.isSelected()) {
                // The key frame fires at the end of its duration, so the first step comes one full
                // interval after starting, not at once. A slider value of 0.5 means a step every
                // half second; the slider limits this to 0.1–2.0 s.
                Timeline timeline = new Timeline(new KeyFrame(Duration.seconds(autorunSpeedSlider.getValue()),
                        event -> autorunTick.run()));
                timeline.setCycleCount(Timeline.INDEFINITE);
                autorunTimeline[0] = timeline;
                timeline.playFromStart();
            }
        };
        autorunButton.selectedProperty().addListener((obs, oldValue, newValue) -> restartAutorunTimeline.run());
        // Each value change, including every increment while dragging, rebuilds the timeline and
        // restarts the interval from zero.
        autorunSpeedSlider.valueProperty().addListener((obs, oldValue, newValue) -> restartAutorunTimeline.run());
        // Autorun has nothing to walk over when there is no trace; disable it in that case.
        autorunButton.disableProperty().bind(Bindings.isEmpty(viewModel.getTraceSteps()));

        // Next-step marking is not tied to the highlight checkbox or the link state.
        wireNextStepHighlighting(viewModel, listView.getItems());
        // Drives step navigation from the list selection.
        listView.getSelectionModel().selectedIndexProperty().addListener((obs, oldValue, newValue) -> {
            if (syncingSelection.get()) {
                return;
            }
            // Stop autorun so it does not fight the deliberate navigation.
            autorunButton.setSelected(false);
            int rowIndex = newValue.intValue();
            // -1 means the selection was cleared; that moves nothing and leaves the walker where
            // it is.
            if (rowIndex < 0) {
                return;
            }
            // Selecting row n means "show the trace up to and including step n", i.e. position n+1.
            viewModel.jumpToPosition(rowIndex + 1);
            onNavigated.run();
        });

        // Re-render every row when the chosen format changes (the cells render via `format`).
        format.addListener((obs, oldValue, newValue) -> listView.refresh());

        // The format selector picks how the rows are rendered: input only, input with output,
        // or the transition line.
        ComboBox<TraceFileFormat> formatBox = new ComboBox<>(FXCollections.observableArrayList(TraceFileFormat.values()));
        formatBox.setConverter(TracePanel.displayNameConverter(TraceFileFormat::displayName));
        // The combo takes format's current value (INPUT_OUTPUT) when bound, not the other way
        // round.
        formatBox.valueProperty().bindBidirectional(format);

        // The trace highlighting toggle: when on, every transition executed so far is highlighted.
        CheckBox highlightTraceCheckBox = new CheckBox("Highlight");
        highlightTraceCheckBox.setTooltip(new Tooltip("Highlight every step already executed to reach this point, in orange, on the diagram"));
        // Highlights by default.
        highlightTraceCheckBox.setSelected(true);
        // Drive each ViewTransition's onTrace and lastStep flags from the highlight toggle.
        wireTraceHighlighting(viewModel, listView.getItems(), highlightTraceCheckBox.selectedProperty());
        wireLastStepHighlighting(viewModel, listView.getItems(), highlightTraceCheckBox.selectedProperty());

        ToggleButton autoScrollButton = new ToggleButton("⇊");
        autoScrollButton.setTooltip(new Tooltip("Auto-scroll"));
        // The button starts from the caller's autoScrollEnabled value and writes back to it.
        autoScrollButton.selectedProperty().bindBidirectional(autoScrollEnabled);

        // Step navigation: step backward, step forward, and a reset back to the walker's start.
        // Each stops autorun, moves the walker and notifies the caller.
        Button previousButton = new Button("◀");
        previousButton.setTooltip(new Tooltip("Previous"));
        // Nothing to step back to when the walker is at the start.
        previousButton.disableProperty().bind(viewModel.tracePositionProperty().lessThanOrEqualTo(0));
        previousButton.setOnAction(event -> {
            autorunButton.setSelected(false);
            int position = viewModel.getTracePosition();
            // Re-checks position even though the button is disabled at 0, since the position can
            // change between the binding and the click.
            if (position > 0) {
                viewModel.jumpToPosition(position - 1);
                onNavigated.run();
            }
        });
        Button nextButton = new Button("▶");
        nextButton.setTooltip(new Tooltip("Next"));
        // Nothing ahead to step to when the walker is at the end of the trace.
        nextButton.disableProperty().bind(Bindings.createBooleanBinding(
                () -> viewModel.getTracePosition() >= viewModel.getTraceSteps().size(),
                viewModel.tracePositionProperty(), viewModel.getTraceSteps()));
        nextButton.setOnAction(event -> {
            autorunButton.setSelected(false);
            int position = viewModel.getTracePosition();
            if (position < viewModel.getTraceSteps().size()) {
                viewModel.jumpToPosition(position + 1);
                onNavigated.run();
            }
        });
        Button clearButton = new Button("⌫");
        clearButton.setTooltip(new Tooltip("Clear trace"));
        clearButton.setOnAction(event -> {
            autorunButton.setSelected(false);
            viewModel.clearTrace();
            onNavigated.run();
        });
        // Resets the walker to its start.
        Button resetButton = new Button("⟲");
        resetButton.setTooltip(new Tooltip("reset"));
        resetButton.setOnAction(event -> {
            autorunButton.setSelected(false);
            viewModel.reset();
            onNavigated.run();
        });

        // The trace start location: lists every location id, sorted; choosing one sets the
        // trace start location in the view model.
        ComboBox<String> startLocationBox = new ComboBox<>();
        startLocationBox.setTooltip(new Tooltip("Trace start location"));
        // (Re)builds the combo items from the ViewModel's locations, whenever they change.
        Runnable refreshStartLocationItems = () -> {
            List<String> ids = new ArrayList<>(viewModel.getViewLocationsById().keySet());
            // Natural String order, so "s10" sorts before "s2".
            Collections.sort(ids);
            // setAll replaces the items; the selected value is kept in sync separately below.
            startLocationBox.getItems().setAll(ids);
        };
        refreshStartLocationItems.run();
        viewModel.getViewLocationsById().addListener((MapChangeListener<String, Object>) change -> refreshStartLocationItems.run());

        // Keep the combo in step with the model's start location.
        // syncingStartLocation guards against feedback loops between the listeners.
        AtomicBoolean syncingStartLocation = new AtomicBoolean(false);
        Runnable syncStartLocationSelection = () -> {
            syncingStartLocation.set(true);
            // A null start location clears the combo; an id not among the items is still shown.
            startLocationBox.setValue(viewModel.getTraceStartLocationId());
            syncingStartLocation.set(false);
        };
        viewModel.traceStartLocationIdProperty().addListener((obs, oldValue, newValue) -> syncStartLocationSelection.run());
        syncStartLocationSelection.run();

        // Choosing a different start location applies it to the model.
        startLocationBox.valueProperty().addListener((obs, oldValue, newValue) -> {
            if (syncingStartLocation.get()) {
                return;
            }
            // Ignores a cleared value and re-selection of the current location, so neither causes
            // a redundant setTraceStartLocation.
            if (newValue == null || newValue.equals(viewModel.getTraceStartLocationId())) {
                return;
            }
            // Stop autorun, as the other nav buttons do.
            autorunButton.setSelected(false);
            viewModel.setTraceStartLocation(newValue);
            onNavigated.run();
        });

        // Navigation row (spacing 6): step back, step forward, reset, autorun and its speed
        // slider, then a spacer. The slider and its readout share a box with spacing 2.
        HBox autorunSpeedBox = new HBox(2, autorunSpeedSlider, autorunSpeedValueLabel);
        autorunSpeedBox.setAlignment(Pos.CENTER_LEFT);

        Region navSpacer = new Region();
        HBox.setHgrow(navSpacer, Priority.ALWAYS);
        HBox navRow = new HBox(6,
                previousButton, nextButton, resetButton,
                autorunButton, autorunSpeedBox,
                navSpacer);
        navRow.setAlignment(Pos.CENTER_LEFT);

        // Mode row: start location and format selectors, then a spacer pushing the
        // auto-scroll toggle to the right.
        Region topSpacer = new Region();
        HBox.setHgrow(topSpacer, Priority.ALWAYS);

        HBox modeRow = new HBox(6, new Label("Start:"), startLocationBox, formatBox, topSpacer, autoScrollButton);
        modeRow.setAlignment(Pos.CENTER_LEFT);

        // File row: save and load buttons packed left, with a spacer pushing the highlight
        // checkbox and the clear button right.
        Button saveButton = new Button("⇩");
        saveButton.setTooltip(new Tooltip("Save"));
        // The format is read at click time, so the save uses whatever the selector currently
        // shows.
        saveButton.setOnAction(event -> TracePanel.onSaveTrace(viewModel, format.get(), ownerStage));

        Button loadButton = new Button("▤");
        loadButton.setTooltip(new Tooltip("Load"));
        loadButton.setOnAction(event -> {
            // Stop autorun before loading a trace, as the other buttons do.
            autorunButton.setSelected(false);
            TracePanel.onLoadTrace(viewModel, ownerStage);
            // Runs even when the dialog was cancelled or loading failed.
            onNavigated.run();
        });

        Region bottomSpacer = new Region();
        HBox.setHgrow(bottomSpacer, Priority.ALWAYS);
        HBox fileRow = new HBox(6, saveButton, loadButton, bottomSpacer, highlightTraceCheckBox, clearButton);
        fileRow.setAlignment(Pos.CENTER_LEFT);

        VBox toolbar = new VBox(4, navRow, modeRow, fileRow);
        toolbar.setPadding(new Insets(4));

        // Link toggle: links or unlinks the diagram walker from the trace. Pinned to the
        // top-right of the panel.
        ToggleButton linkToggle = new ToggleButton();
        linkToggle.textProperty()
                .bind(Bindings.when(linkToggle.selectedProperty()).then("Unlink").otherwise("Link"));
        linkToggle.setTooltip(new Tooltip("Link/unlink the diagram from the trace"));
        // Disabled when unlinked with no trace start location to link to.
        linkToggle.disableProperty().bind(Bindings.createBooleanBinding(
                () -> !viewModel.isWalkerLinked() && viewModel.getTraceStartLocationId() == null,
                viewModel.walkerLinkedProperty(), viewModel.traceStartLocationIdProperty()));

        // Two-way sync between the model property and the toggle; syncingLinked keeps the
        // programmatic update from being treated as a user toggle.
        AtomicBoolean syncingLinked = new AtomicBoolean(false);
        Runnable syncLinkedToggle = () -> {
            syncingLinked.set(true);
            linkToggle.setSelected(viewModel.isWalkerLinked());
            syncingLinked.set(false);
        };
        viewModel.walkerLinkedProperty().addListener((obs, oldValue, newValue) -> syncLinkedToggle.run());
        syncLinkedToggle.run();

        linkToggle.selectedProperty().addListener((obs, oldValue, newValue) -> {
            // Ignores the toggle change made by syncLinkedToggle, so it is not echoed back to the
            // model.
            if (syncingLinked.get()) {
                return;
            }
            if (newValue) {
                viewModel.linkWalker();
            } else {
                viewModel.unlinkWalker();
            }
            onNavigated.run();
        });

        BorderPane topBar = new BorderPane();
        topBar.setCenter(toolbar);
        topBar.setRight(linkToggle);
        BorderPane.setAlignment(linkToggle, Pos.TOP_RIGHT);
        BorderPane.setMargin(linkToggle, new Insets(4));

        BorderPane panel = new BorderPane();
        panel.setTop(topBar);
        panel.setCenter(listView);
        return panel;
    }

    /**
     * Keeps the {@code lastStepProperty} flag on the transition of the most recently taken step
     * (the row before the current position). The flag is set only while {@code enabled} is on and
     * the walker is linked; it is re-synced whenever the toggle, the trace position, the trace
     * steps or the link state change.
     */
    private static void wireLastStepHighlighting(ViewModel viewModel, ObservableList<TraceStep> traceSteps, BooleanProperty enabled) {
        // A one-element holder so the lambda can replace the edge it marked.
        ViewTransition[] current = {null};
        Runnable refresh = () -> {
            // Drop the flag from the edge that held it before.
            if (current[0] != null) {
                current[0].lastStepProperty().set(false);
                current[0] = null;
            }
            if (!(enabled.get() && viewModel.isWalkerLinked())) {
                return;
            }
            int position = viewModel.getTracePosition();
            // A position past the end of the list marks nothing instead of throwing. For example,
            // position 3 with 2 steps returns here.
            if (position <= 0 || position > traceSteps.size()) {
                return;
            }
            // A step without a transition leaves no edge marked.
            traceSteps.get(position - 1).getTransition().ifPresent(edge -> {
                edge.lastStepProperty().set(true);
                current[0] = edge;
            });
        };
        enabled.addListener((obs, before, after) -> refresh.run());
        viewModel.tracePositionProperty().addListener((obs, before, after) -> refresh.run());
        traceSteps.addListener((ListChangeListener.Change<? extends TraceStep> change) -> refresh.run());
        viewModel.walkerLinkedProperty().addListener((obs, before, after) -> refresh.run());
        refresh.run();
    }

    /**
     * Keeps the {@code nextStepProperty} flag on the transition of the step at the current
     * position (the one that would be taken next), re-synced when the position or the trace
     * steps change.
     */
    private static void wireNextStepHighlighting(ViewModel viewModel, ObservableList<TraceStep> traceSteps) {
        // A one-element holder so the lambda can replace the edge it marked.
        ViewTransition[] current = {null};
        Runnable refresh = () -> {
            // Drop the flag from the edge that held it before.
            if (current[0] != null) {
                current[0].nextStepProperty().set(false);
                current[0] = null;
            }
            int position = viewModel.getTracePosition();
            // The next step is at index position itself, so at the end of the trace (position ==
            // size) nothing is marked.
            if (position < 0 || position >= traceSteps.size()) {
                return;
            }
            traceSteps.get(position).getTransition().ifPresent(edge -> {
                edge.nextStepProperty().set(true);
                current[0] = edge;
            });
        };
        viewModel.tracePositionProperty().addListener((obs, before, after) -> refresh.run());
        traceSteps.addListener((ListChangeListener.Change<? extends TraceStep> change) -> refresh.run());
        refresh.run();
    }

    /**
     * Reacts to the "highlight trace" checkbox and to trace navigation, history and link changes: sets
     * {@code onTraceProperty} on the transitions of every step up to the current position, and resets
     * the previously-marked transitions first. Tracks the currently-marked transitions so it can
     * reset only those without rescanning the whole diagram. When the option is off or the walker
     * is unlinked, nothing is marked.
     */
    private static void wireTraceHighlighting(ViewModel viewModel, ObservableList<TraceStep> traceSteps, BooleanProperty enabled) {
        // A set, because the same transition can appear in many steps; each edge is recorded and
        // reset once.
        Set<ViewTransition> currentlyMarked = new HashSet<>();
        Runnable refresh = () -> {
            // Reset only the ones we marked before; the walked edges get marked below once more.
            for (ViewTransition edge : currentlyMarked) {
                edge.onTraceProperty().set(false);
            }
            currentlyMarked.clear();
            if (!(enabled.get() && viewModel.isWalkerLinked())) {
                return;
            }
            // Clamping keeps the loop inside the list. For example, position 7 with 5 steps marks
            // steps 0–4.
            int position = Math.min(viewModel.getTracePosition(), traceSteps.size());
            for (int i = 0; i < position; i++) {
                traceSteps.get(i).getTransition().ifPresent(edge -> {
                    edge.onTraceProperty().set(true);
                    currentlyMarked.add(edge);
                });
            }
        };
        enabled.addListener((obs, before, after) -> refresh.run());
        viewModel.tracePositionProperty().addListener((obs, before, after) -> refresh.run());
        traceSteps.addListener((ListChangeListener.Change<? extends TraceStep> change) -> refresh.run());
        viewModel.walkerLinkedProperty().addListener((obs, before, after) -> refresh.run());
        refresh.run();
    }

    /**
     * A one-way converter showing {@code displayName} of a value (empty for null), e.g. in a {@link ComboBox}.
     */
    private static <T> StringConverter<T> displayNameConverter(Function<T, String> displayName) {
        return new StringConverter<>() {
            @Override
            public String toString(T value) {
                return value == null ? "" : displayName.apply(value);
            }

            @Override
            public T fromString(String string) {
                // Only display is supported; this holds only while the combo stays non-editable.
                throw new UnsupportedOperationException();
            }
        };
    }

    /**
     * Creates a trace row cell: renders the step in the selected format, shows its transition line as
     * tooltip, dims future rows, and highlights the step's transition on the diagram while hovered.
     */
    private static ListCell<TraceStep> createCell(ObjectProperty<TraceFileFormat> format, ViewModel viewModel) {
        return new ListCell<>() {
            @Override
            protected void updateItem(TraceStep step, boolean empty) {
                // Clear the hover highlight of the step this cell showed before, since the cell is reused.
                TraceStep previous = getItem();
                super.updateItem(step, empty);
                if (previous != null) {
                    // A reused cell may be hovered while its item changes, so the old step's edge
                    // is unhighlighted here. Otherwise it would stay lit with no exit event to
                    // clear it.
                    previous.getTransition().ifPresent(edge -> edge.highlightedProperty().set(false));
                }

                // Remove the old hover handlers, whether or not the cell is empty.
                setOnMouseEntered(null);
                setOnMouseExited(null);

                setTooltip(null);
                setGraphic(null);
                setStyle("");

                if (empty || step == null) {
                    return;
                }

                setGraphic(buildRowContent(step, format.get()));
                setTooltip(new Tooltip(step.getTransitionLine()));
                // The row at index == position is the next step and already counts as future. For
                // example, at position 2, rows 0–1 are opaque and rows 2 onward are dimmed.
                setStyle(getIndex() >= viewModel.getTracePosition() ? FUTURE_ROW_OPACITY : "");
                // Hover drives the diagram highlight directly: no selection, no scroll.
                setOnMouseEntered(e -> step.getTransition().ifPresent(edge -> edge.highlightedProperty().set(true)));
                setOnMouseExited(e -> step.getTransition().ifPresent(edge -> edge.highlightedProperty().set(false)));
            }
        };
    }

    /**
     * Builds a row's content for the given format: the input line, the transition line, or
     * (otherwise) the input-output row.
     */
    private static Node buildRowContent(TraceStep step, TraceFileFormat format) {
        switch (format) {
            case INPUT:
                return new Label(step.getInputLine());
            case TRANSITION:
                return new Label(step.getTransitionLine());
            // Covers INPUT_OUTPUT and any format not listed above.
            default: {
                return buildInputOutputRow(step);
            }
        }
    }

    /**
     * Builds the two-part input-output row: the input line on the left and the output text on the
     * right. A step without output collapses to the input line alone.
     */
    private static Node buildInputOutputRow(TraceStep step) {
        String outputText = step.getOutputOnlyText();
        // Expects a non-null output text; an empty one yields a single-label row.
        if (outputText.isEmpty()) {
            return new Label(step.getInputLine());
        }
        Label inputLabel = new Label(step.getInputLine());
        // A fixed minimum width so the output column starts at the same horizontal offset in every row.
        inputLabel.setMinWidth(90.0);
        Label outputLabel = new Label(outputText);
        HBox row = new HBox(10, inputLabel, outputLabel);
        row.setAlignment(Pos.CENTER_LEFT);
        return row;
    }

    /**
     * Prompts for a destination and writes the trace there in {@code format}. A failure is reported
     * in an alert rather than thrown.
     */
    private static void onSaveTrace(ViewModel viewModel, TraceFileFormat format, Stage ownerStage) {
        FileChooser chooser = new FileChooser();
        chooser.setTitle("Save Trace");
        // Filter and default name follow the selected format.
        chooser.getExtensionFilters().add(new FileChooser.ExtensionFilter(
                format.displayName() + " trace files", "*" + format.fileExtension()));
        chooser.setInitialFileName("trace" + format.fileExtension());
        File file = chooser.showSaveDialog(ownerStage);
        // A null file means the dialog was cancelled.
        if (file == null) {
            // Dialog cancelled.
            return;
        }
        try {
            viewModel.writeTraceToFile(TracePanel.normalizedTraceFilePath(file.getAbsolutePath(), format), format);
        } catch (IOException e) {
            // showAndWait blocks until the alert is dismissed; the exception does not propagate.
            new Alert(Alert.AlertType.ERROR, "Could not save trace:\n" + e.getMessage())
                    .showAndWait();
        }
    }

    /**
     * Makes the saved file name end in the selected format's extension: strips the first matching
     * known format extension, or else a plain ".trc", before appending the selected one.
     */
    private static String normalizedTraceFilePath(String path, TraceFileFormat format) {
        for (TraceFileFormat known : TraceFileFormat.values()) {
            // Format extensions are tried in enum order and the first match wins. Only one
            // extension is stripped, so if one extension ends with another, the order decides
            // which is removed.
            if (path.endsWith(known.fileExtension())) {
                path = path.substring(0, path.length() - known.fileExtension().length());
                return path + format.fileExtension();
            }
        }
        // For example, "run.trc" becomes "run" plus the selected extension. Other names simply get
        // the extension appended.
        if (path.endsWith(".trc")) {
            // A ".trc" name not matching any format's extension.
            path = path.substring(0, path.length() - ".trc".length());
        }
        return path + format.fileExtension();
    }

    /**
     * Opens a file chooser for a {@code .trc} trace file and loads it into the view model. I/O errors
     * and rejected traces are reported in an alert rather than thrown.
     */
    private static void onLoadTrace(ViewModel viewModel, Stage ownerStage) {
        FileChooser chooser = new FileChooser();
        chooser.setTitle("Load Trace");
        // Only names ending in ".trc" are offered by this filter.
        chooser.getExtensionFilters().add(new FileChooser.ExtensionFilter("Trace files", "*.trc"));
        File file = chooser.showOpenDialog(ownerStage);
        if (file == null) {
            // Dialog cancelled.
            return;
        }
        try {
            viewModel.loadTraceFromFile(file.getAbsolutePath());
        } catch (IOException | IllegalArgumentException | IllegalStateException e) {
            new Alert(Alert.AlertType.ERROR, "Could not load trace:\n" + e.getMessage())
                    .showAndWait();
        }
    }
}
