package statemachine.gui;

import java.io.File;
import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;
import java.util.function.Supplier;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javafx.application.Application;
import javafx.application.Platform;
import javafx.beans.binding.Bindings;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.value.ObservableBooleanValue;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.concurrent.Task;
import javafx.event.Event;
import javafx.geometry.BoundingBox;
import javafx.geometry.Bounds;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Cursor;
import javafx.scene.Group;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonBase;
import javafx.scene.control.ButtonType;
import javafx.scene.control.CheckMenuItem;
import javafx.scene.control.ChoiceDialog;
import javafx.scene.control.ContentDisplay;
import javafx.scene.control.Label;
import javafx.scene.control.Menu;
import javafx.scene.control.MenuBar;
import javafx.scene.control.MenuItem;
import javafx.scene.control.ProgressIndicator;
import javafx.scene.control.RadioMenuItem;
import javafx.scene.control.SeparatorMenuItem;
import javafx.scene.control.SplitMenuButton;
import javafx.scene.control.SplitPane;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.ToggleGroup;
import javafx.scene.control.Tooltip;
import javafx.scene.image.Image;
import javafx.scene.input.ContextMenuEvent;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyCodeCombination;
import javafx.scene.input.KeyCombination;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.Region;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.shape.Rectangle;
import javafx.scene.transform.Scale;
import javafx.scene.transform.Translate;
import javafx.stage.FileChooser;
import javafx.stage.Stage;

import javax.imageio.ImageIO;

import statemachine.gui.docking.DockPreferences;
import statemachine.gui.docking.DockingManager;
import statemachine.gui.docking.PanelId;
import statemachine.gui.layout.DotNotFoundException;
import statemachine.gui.layout.LayoutLoader;
import statemachine.gui.layout.LocationShape;
import statemachine.gui.layout.XDotParseException;
import statemachine.gui.settings.SettingsFile;
import statemachine.gui.view.ActionsPanel;
import statemachine.gui.view.BiTracePanel;
import statemachine.gui.view.CompareDialog;
import statemachine.gui.view.DiagramExporter;
import statemachine.gui.view.DiagramPrinter;
import statemachine.gui.view.DiagramView;
import statemachine.gui.view.LogPanel;
import statemachine.gui.view.ModelPropertiesPanel;
import statemachine.gui.view.PngExportDialog;
import statemachine.gui.view.PossibleEdgesPanel;
import statemachine.gui.view.PrintPreviewDialog;
import statemachine.gui.view.PropertiesPanel;
import statemachine.gui.view.TracePanel;
import statemachine.gui.view.ViewLabelFormatter;
import statemachine.gui.viewmodel.BiTraceController;
import statemachine.gui.viewmodel.DotParseException;
import statemachine.gui.viewmodel.ModelDiff;
import statemachine.gui.viewmodel.ValidationResult;
import statemachine.gui.viewmodel.ViewLocation;
import statemachine.gui.viewmodel.ViewModel;
import statemachine.gui.viewmodel.ViewTransition;
import statemachine.model.conversion.serialization.ModelType;
import statemachine.model.elements.action.BaseActionType;
import statemachine.model.elements.action.InputAction;
import statemachine.model.elements.action.OutputAction;
import statemachine.model.elements.location.GraphLocation;
import statemachine.model.elements.transition.DiGraphTransition;
import statemachine.model.fsm.fa.NfaModel;
import statemachine.model.fsm.ia.IaNonDetModel;
import statemachine.model.fsm.lts.file.Export;
import statemachine.model.fsm.mealy.MealyNonDetModel;
import statemachine.model.fsm.mealy.conversion.Conversion;
import statemachine.model.fsm.mealy.file.Import;
import statemachine.model.fsm.moore.MooreNonDetModel;
import statemachine.model.graphs.digraph.MultiDiGraphModel;

/**
 * JavaFX GUI for StateMachineLib. The main window shows a menu bar and an application
 * toolbar above one or two document groups of diagram tabs and the docked panels.
 */
public class MainGui extends Application {

    /**
     * Set by mainSplit and mainCompare before launch. JavaFX creates the Application instance
     * itself, so static fields are how these lists reach start(). All three stay null for a plain
     * main() launch.
     */
    private static List<String> startupLeftFiles;
    private static List<String> startupRightFiles;
    private static List<String> startupCompareFiles;

    public static void main(String[] args){
        setDockIcon();
        launch(args);
    }

    /** Launches with the given files loaded into the left and right splits. */
    public static void mainSplit(List<String> leftFiles, List<String> rightFiles){
        startupLeftFiles = leftFiles;
        startupRightFiles = rightFiles;
        setDockIcon();
        // Launched without arguments, so getParameters().getRaw() is empty and start() takes the
        // split or compare branch.
        launch();
    }

    /** Launches with two files loaded into the left and right splits and compared immediately. */
    public static void mainCompare(String leftFile, String rightFile){
        startupCompareFiles = Arrays.asList(leftFile, rightFile);
        setDockIcon();
        launch();
    }

    /**
     * ZOOM_MIN only keeps the zoom positive. With ZOOM_STEP 1.1, three zoom-in steps give about
     * 1.331×.
     */
    private static final double ZOOM_MIN = 1.0E-6;
    private static final double ZOOM_MAX = 4.0;
    /**
     * Zoom out uses 1/1.1, so zooming in and then out returns to the same zoom unless a limit was
     * hit in between.
     */
    private static final double ZOOM_STEP = 1.1;
    /** Vertical wheel delta (pixels) treated as one zoom step for ctrl+scroll zooming. */
    private static final double SCROLL_ZOOM_NOTCH_DELTA = 40.0;
    /** Press-and-drag movement (px) below which a pan candidate is still treated as a click. */
    private static final double PAN_DRAG_THRESHOLD = 3.0;
    /** Screen margin (px) kept around the content when zooming to fit. */
    private static final double DIAGRAM_VIEW_PADDING = 40.0;

    private static final double DEFAULT_WINDOW_WIDTH = 800.0;
    private static final double DEFAULT_WINDOW_HEIGHT = 600.0;
    private static final double MIN_WINDOW_WIDTH = 400.0;
    private static final double MIN_WINDOW_HEIGHT = 300.0;
    private static final String WINDOW_WIDTH_KEY = "window.width";
    private static final String WINDOW_HEIGHT_KEY = "window.height";

    /**
     * Upper bound on the passes {@link #runOnceSized} runs. The loop normally stops on the
     * first pass whose viewport size repeats the previous one; this is only a runaway guard.
     */
    private static final int INITIAL_FIT_MAX_LAYOUT_PASSES = 60;

    /** Bold header style of the model-type label above each diagram. */
    private static final String HEADER_STYLE = "-fx-font-weight: bold; -fx-font-size: 1.1em; -fx-padding: 4;";

    /**
     * Border drawn around the active document group. The transparent variant occupies the
     * same frame so the group's size and position do not change on focus changes.
     */
    private static final String ACTIVE_GROUP_STYLE = "-fx-border-color: -fx-accent; -fx-border-width: 2;";
    private static final String INACTIVE_GROUP_STYLE = "-fx-border-color: transparent; -fx-border-width: 2;";

    private Stage primaryStage;
    private BorderPane root;
    private SplitPane rootSplit;
    private final List<DocumentGroup> groups = new ArrayList<>();
    /**
     * Placeholder tabs of opens running in the background, with the load task that fills each
     * in and the layout process it started. An entry is removed once the load succeeds, fails
     * or is cancelled. A placeholder tab has no {@link EditorTab} user data.
     */
    private final Map<Tab, PendingLoad> pendingLoads = new IdentityHashMap<>();
    /**
     * The center dock root; one shared instance serves every tab. Tab switches replace each
     * panel's content (see {@link #onActiveTabChanged(Tab)}).
     */
    private DockingManager docking;
    /** The document group new tabs open into and whose selected tab drives the panels. */
    private DocumentGroup activeGroup;

    /**
     * The active editor tab's view model and diagram components, reassigned by
     * {@link #onActiveTabChanged(Tab)}.
     */
    private ViewModel currentViewModel;
    private Pane diagramPane;
    private Pane viewport;
    private Group world;
    private Translate panTransform;
    private Scale zoomTransform;

    /** Selected fit strategy; shared by all tabs ("Both" is the default). */
    private FitMode fitMode = FitMode.BOTH;

    private CheckMenuItem actionsVisibleItem;
    private CheckMenuItem possibleEdgesVisibleItem;
    private CheckMenuItem traceVisibleItem;
    private CheckMenuItem propertiesVisibleItem;
    private CheckMenuItem modelPropertiesVisibleItem;
    private CheckMenuItem biTraceVisibleItem;
    private CheckMenuItem appLogVisibleItem;
    private CheckMenuItem autoScrollItem;
    private CheckMenuItem traceAutoScrollItem;
    private CheckMenuItem labelAsideItem;
    /** App Log panel only: whether new entries scroll into view. */
    private final BooleanProperty appLogAutoScrollEnabled = new SimpleBooleanProperty(true);
    /** Actions panel: whether disabled actions are hidden (true) or shown (false). */
    private final BooleanProperty hideDisabledActionsEnabled = new SimpleBooleanProperty(true);
    private CheckMenuItem smoothEdgesItem;

    private MenuItem undoItem;
    private MenuItem redoItem;

    private Menu translateMenu;
    private MenuItem transformToLtsItem;
    private MenuItem transformToLtsMergedItem;

    /**
     * Toolbar toggle showing whether the active tab is in edit mode. A single instance is
     * created by {@link #buildApplicationToolbar} and moved into the active tab's model-type
     * row by {@link #onActiveTabChanged(Tab)}; toggling it sets the active tab's edit mode.
     */
    private ToggleButton editModeToggleButton;

    /**
     * True when splitting is available: the editor is already split (the action then
     * unsplits) or the only group holds at least two tabs.
     */
    private final BooleanProperty splitActionAvailable = new SimpleBooleanProperty(false);

    /**
     * Mirrors "the editor is currently split" so the Split actions' labels can flip
     * between "Split" and "Unsplit".
     */
    private final BooleanProperty editorIsSplit = new SimpleBooleanProperty(false);

    /**
     * True when a Compare can be started: the editor is split and both sides
     * hold at least one tab.
     */
    private final BooleanProperty compareActionAvailable = new SimpleBooleanProperty(false);

    /**
     * True while a compare session is active: the two compared tabs are driven together
     * through {@link #biTraceController} and the BiTrace panel is shown maximized. Split or
     * tab changes that break the compared pair end the session.
     */
    private final BooleanProperty biTraceModeActive = new SimpleBooleanProperty(false);

    /** Compared tab pair while {@link #biTraceModeActive}. */
    private EditorTab biTraceLeftTab;
    private EditorTab biTraceRightTab;

    /** Controller of the running compare session while {@link #biTraceModeActive}. */
    private BiTraceController biTraceController;

    /**
     * Collapsed states of the other panels captured when Bi-Trace mode started,
     * restored when it ends.
     */
    private final Map<PanelId, Boolean> preCompareCollapsedState = new EnumMap<>(PanelId.class);

    private CheckMenuItem addNodeItem;
    private CheckMenuItem addEdgeItem;

    /** Active tab's {@link EditorTab#addNodeArmed}, bound bidirectionally to {@link #addNodeItem}'s selected state by {@link #onActiveTabChanged(Tab)}. */
    private BooleanProperty boundAddNodeArmed;
    /** Active tab's {@link EditorTab#addEdgeArmed}, bound bidirectionally to {@link #addEdgeItem}'s selected state by {@link #onActiveTabChanged(Tab)}. */
    private BooleanProperty boundAddEdgeArmed;

    /**
     * Runs {@code action} once the viewport has a size, and again after each later layout
     * pass that changes that size, until the size stops changing or
     * {@link #INITIAL_FIT_MAX_LAYOUT_PASSES} passes have run.
     */
    private static void runOnceSized(Pane viewport, Runnable action) {
        // −1 can never equal a laid-out size, so the first sized pass always schedules another
        // one.
        runOnceSizedStep(viewport, action, INITIAL_FIT_MAX_LAYOUT_PASSES, -1.0, -1.0);
    }

    /**
     * One pass of {@link #runOnceSized}: waits for the next pulse, runs {@code action} if the
     * viewport is sized, and schedules another pass unless the size repeats the previous one.
     */
    private static void runOnceSizedStep(Pane viewport, Runnable action, int remainingPasses, double lastWidth, double lastHeight) {
        // Unsized pulses do not count against this limit. Only passes that ran the action use it
        // up, and an unsized viewport is simply checked again on the next pulse.
        if (remainingPasses <= 0) {
            return;
        }
        // Each pass is its own runLater, so the scene can run a layout pass between two
        // measurements.
        Platform.runLater(() -> {
            double width = viewport.getWidth();
            double height = viewport.getHeight();
            if (width <= 0.0 || height <= 0.0) {
                // Not laid out yet; try again after the next pulse without using up a pass.
                runOnceSizedStep(viewport, action, remainingPasses, lastWidth, lastHeight);
                return;
            }
            // The action runs on every sized pass, not only the last. A size that is stable from
            // the start still runs it twice: once on the first pass and once on the pass that
            // confirms the size.
            action.run();
            if (width == lastWidth && height == lastHeight) {
                // The size stopped changing; further passes would re-run an unchanged fit.
                return;
            }
            runOnceSizedStep(viewport, action, remainingPasses - 1, width, height);
        });
    }

    @Override
    public void start(Stage primaryStage) {
        this.primaryStage = primaryStage;
        primaryStage.setTitle("StateMachineLib GUI");
        primaryStage.getIcons().add(new Image(getClass().getResourceAsStream("/icons/stm.jpg")));

        root = new BorderPane();
        // The toolbar is built before the menu bar because buildMenuBar binds menu items to
        // editModeToggleButton, which buildApplicationToolbar creates.
        HBox applicationToolbar = buildApplicationToolbar();
        root.setTop(new VBox(buildMenuBar(), applicationToolbar));

        rootSplit = new SplitPane();
        // Created before any group exists. The groups' listeners and onActiveTabChanged write
        // panel content through it.
        docking = new DockingManager(rootSplit, DockPreferences.load());
        docking.setContent(PanelId.APP_LOG, LogPanel.build(AppLog.entries(), appLogAutoScrollEnabled));
        // Panel visibility changes report here so the View menu checkmarks stay in sync.
        docking.setOnChange(this::resyncPanelVisibleItems);
        // The menu's checkmarks start from the loaded dock layout, not from fixed values.
        resyncPanelVisibleItems();
        docking.setContent(PanelId.INPUTS, buildUnavailablePanel("No model open."));
        docking.setContent(PanelId.ENABLED_TRANSITIONS, buildUnavailablePanel("No model open."));
        docking.setContent(PanelId.TRACE, buildUnavailablePanel("No model open."));
        docking.setContent(PanelId.PROPERTIES, buildUnavailablePanel("No model open."));
        docking.setContent(PanelId.MODEL_PROPERTIES, buildUnavailablePanel("No model open."));
        // BiTrace shows real content only while a compare session runs.
        docking.setContent(PanelId.BITRACE, BiTracePanel.buildInactive());

        DocumentGroup firstGroup = createGroup();
        rootSplit.getItems().add(firstGroup.wrapper);
        setActiveGroup(firstGroup);

        root.setCenter(docking.getRoot());

        SettingsFile windowSettings = SettingsFile.load();
        // Stored sizes are raised to the minimum window size, so a stale or edited settings file
        // cannot open a window smaller than the stage allows.
        double windowWidth = Math.max(windowSettings.getDouble(WINDOW_WIDTH_KEY, DEFAULT_WINDOW_WIDTH),
                MIN_WINDOW_WIDTH);
        double windowHeight = Math.max(windowSettings.getDouble(WINDOW_HEIGHT_KEY, DEFAULT_WINDOW_HEIGHT),
                MIN_WINDOW_HEIGHT);
        Scene scene = new Scene(root, windowWidth, windowHeight);
        // Shortcut + Shift + equals (the "+" key) zooms in, alongside the menu's Shortcut + equals.
        scene.getAccelerators().put(
                new KeyCodeCombination(KeyCode.EQUALS, KeyCombination.SHIFT_DOWN, KeyCombination.SHORTCUT_DOWN),
                () -> zoomBy(ZOOM_STEP));

        primaryStage.setScene(scene);
        primaryStage.setMinWidth(MIN_WINDOW_WIDTH);
        primaryStage.setMinHeight(MIN_WINDOW_HEIGHT);
        // Cancel in any unsaved-changes dialog keeps the window open. The size is stored only when
        // the window really closes.
        primaryStage.setOnCloseRequest(event -> {
            if (!confirmCloseAllTabs()) {
                event.consume();
                return;
            }
            persistWindowSize();
        });
        primaryStage.show();
        // Bring the window to focus initially
        Platform.runLater(() -> {
            primaryStage.toFront();
            primaryStage.requestFocus();
        });
        activateOnMacOS();
        // Deferred until after show(), so the tabs opened here belong to a window whose viewports
        // can be laid out and fitted.
        Platform.runLater(() -> {
            if (startupCompareFiles != null) {
                openCompareStartupFiles(firstGroup);
            } else if (startupLeftFiles != null || startupRightFiles != null) {
                openSplitStartupFiles(firstGroup);
            } else {
                // Only the arguments of main() arrive here; mainSplit and mainCompare launch
                // without arguments.
                List<String> args = getParameters().getRaw();
                if (!args.isEmpty()) {
                    for (String file : args) {
                        // Each file gets its own background load and placeholder. A placeholder is
                        // replaced by appending the editor tab, so the tabs end up in completion
                        // order, not argument order.
                        loadModelAsync(() -> new ViewModel(file), new File(file).getName());
                    }
                } else {
                    // No file to open: put menus, toolbar and panels into the no-model state.
                    onActiveTabChanged(null);
                }
            }
        });
    }

    /**
     * On macOS, asks System Events to bring this process (resolved by its unix PID) to the
     * front. Runs on a daemon thread so the {@code osascript} call never blocks the FX thread.
     */
    private static void activateOnMacOS() {
        if (!System.getProperty("os.name", "").startsWith("Mac")) {
            return;
        }
        // The runtime name is split at the first "@", and the part before it is passed as the unix
        // id.
        String pid = ManagementFactory.getRuntimeMXBean().getName().split("@", 2)[0];
        Thread activationThread = new Thread(() -> {
            try {
                new ProcessBuilder(
                        "osascript", "-e",
                        "tell application \"System Events\" to set frontmost of "
                                + "the first process whose unix id is " + pid + " to true")
                        .start().waitFor();
            } catch (IOException ignored) {
                // No osascript available: the window keeps its normal activation.
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }, "macos-window-activation");
        // Daemon thread, so a hanging osascript call cannot keep the JVM from exiting.
        activationThread.setDaemon(true);
        activationThread.start();
    }

    /**
     * Sets the dock/taskbar icon via {@code java.awt.Taskbar}. Reflection keeps it optional on
     * JDKs without that API; an unsupported Taskbar, an unreadable icon, or any reflective
     * failure skips it silently — the window icon set in {@code start()} still applies.
     */
    private static void setDockIcon() {
        try {
            Class<?> taskbarClass = Class.forName("java.awt.Taskbar");
            // The Boolean casts of the reflective results are the reason ClassCastException is
            // caught below.
            if (!(Boolean) taskbarClass.getMethod("isTaskbarSupported").invoke(null)) {
                return;
            }
            Object taskbar = taskbarClass.getMethod("getTaskbar").invoke(null);
            @SuppressWarnings({"unchecked", "rawtypes"})
            Class<? extends Enum> featureClass = (Class<? extends Enum>) Class.forName("java.awt.Taskbar$Feature");
            Object iconImageFeature = Enum.valueOf(featureClass, "ICON_IMAGE");
            if (!(Boolean) taskbarClass.getMethod("isSupported", featureClass).invoke(taskbar, iconImageFeature)) {
                return;
            }
            java.awt.Image icon = ImageIO.read(MainGui.class.getResource("/icons/stm.jpg"));
            taskbarClass.getMethod("setIconImage", java.awt.Image.class).invoke(taskbar, icon);
        } catch (ReflectiveOperationException | IOException | ClassCastException ignored) {
            // No dock icon support on this platform / JDK, or the icon resource is unreadable.
        }
    }

    private void persistWindowSize() {
        SettingsFile settings = SettingsFile.load();
        // Raised to the same minimums that start() applies when reading.
        settings.putDouble(WINDOW_WIDTH_KEY, Math.max(primaryStage.getWidth(), MIN_WINDOW_WIDTH));
        settings.putDouble(WINDOW_HEIGHT_KEY, Math.max(primaryStage.getHeight(), MIN_WINDOW_HEIGHT));
        settings.save();
    }

    /**
     * Opens the startup left files into the first group, then creates a second group on the
     * right and opens the startup right files there.
     */
    private void openSplitStartupFiles(DocumentGroup firstGroup) {
        // The left files go into the first group while it is active, because loadModelAsync places
        // each placeholder in the group active at call time.
        setActiveGroup(firstGroup);
        for (String file : startupLeftFiles) {
            loadModelAsync(() -> new ViewModel(file), new File(file).getName());
        }
        DocumentGroup secondGroup = createGroup();
        rootSplit.getItems().add(secondGroup.wrapper);
        // Set on a later pulse, once the split holds both items, so the two groups share the width
        // equally.
        Platform.runLater(() -> rootSplit.setDividerPositions(0.5));
        setActiveGroup(secondGroup);
        for (String file : startupRightFiles) {
            loadModelAsync(() -> new ViewModel(file), new File(file).getName());
        }
    }

    /**
     * Opens the two compare files into the two split groups and enters Bi-Trace mode once
     * both have loaded. Both opens run in the background; the comparison runs from whichever
     * load finishes last.
     */
    private void openCompareStartupFiles(DocumentGroup firstGroup) {
        // One-element arrays let the lambdas below assign the tabs. Both completion callbacks run
        // on the FX thread, so only the second one to finish finds both set and runs the compare.
        // If either load fails, the compare never starts.
        EditorTab[] leftRef = new EditorTab[1];
        EditorTab[] rightRef = new EditorTab[1];
        Runnable tryRunCompare = () -> {
            EditorTab left = leftRef[0];
            EditorTab right = rightRef[0];
            if (left == null || right == null) {
                return;
            }
            // Only models of the same type are compared. Different types are reported instead of
            // entering Bi-Trace mode.
            if (left.viewModel.getModelType() != right.viewModel.getModelType()) {
                new Alert(Alert.AlertType.ERROR,
                        "Cannot compare: the two models are of different types ("
                                + modelTypeDisplayName(left.viewModel.getModelType()) + " vs. "
                                + modelTypeDisplayName(right.viewModel.getModelType()) + ").").showAndWait();
                return;
            }
            ModelDiff diff = left.viewModel.compareWith(right.viewModel);
            if (diff.isEqual()) {
                new Alert(Alert.AlertType.INFORMATION,
                        "These models are equivalent — no distinguishing trace exists.").showAndWait();
                return;
            }
            enterBiTraceMode(left, right, diff);
        };

        // The left file is opened while the first group is active and the right file after
        // switching. loadModelAsync places each placeholder in the group that is active at call
        // time.
        setActiveGroup(firstGroup);
        String leftFile = startupCompareFiles.get(0);
        loadModelAsync(() -> new ViewModel(leftFile), new File(leftFile).getName(), editorTab -> {
            leftRef[0] = editorTab;
            tryRunCompare.run();
        });
        DocumentGroup secondGroup = createGroup();
        rootSplit.getItems().add(secondGroup.wrapper);
        Platform.runLater(() -> rootSplit.setDividerPositions(0.5));
        setActiveGroup(secondGroup);
        String rightFile = startupCompareFiles.get(1);
        loadModelAsync(() -> new ViewModel(rightFile), new File(rightFile).getName(), editorTab -> {
            rightRef[0] = editorTab;
            tryRunCompare.run();
        });
    }

    private DocumentGroup createGroup() {
        TabPane groupTabPane = new TabPane();
        groupTabPane.setStyle("-fx-background-color: -fx-text-box-border;");
        DocumentGroup group = new DocumentGroup(groupTabPane);
        group.wrapper.setStyle(INACTIVE_GROUP_STYLE);

        // Selecting a tab makes its group active and rebinds the panels to it.
        groupTabPane.getSelectionModel().selectedItemProperty().addListener((observable, oldTab, newTab) -> {
            // Also runs on programmatic selection changes: opening, moving, closing, or removing a
            // placeholder. Whichever group last changed its selection becomes active. newTab is
            // null once the group's last tab is gone.
            setActiveGroup(group);
            onActiveTabChanged(newTab);
        });

        // Any press inside the group (also on an already selected tab or the diagram)
        // makes the group active and rebinds the panels to its selected tab.
        group.wrapper.addEventFilter(MouseEvent.MOUSE_PRESSED, event -> {
            // An event filter, so this runs before the press reaches the tab header or the
            // diagram.
            setActiveGroup(group);
            onActiveTabChanged(groupTabPane.getSelectionModel().getSelectedItem());
        });

        // Tab additions and removals affect the split/compare availability and the
        // docking manager's "any tabs open" state.
        groupTabPane.getTabs().addListener((ListChangeListener<Tab>) change -> {
            refreshSplitActionState();
            refreshDockingHasTabs();
        });

        // Registered here, so groups.size() distinguishes split (2) from unsplit (1). Callers add
        // the wrapper to rootSplit themselves.
        groups.add(group);
        return group;
    }

    /** Tells the docking manager whether any group currently holds a tab. */
    private void refreshDockingHasTabs() {
        // Placeholder tabs count as open tabs here.
        boolean anyTabsOpen = groups.stream().anyMatch(g -> !g.tabPane.getTabs().isEmpty());
        docking.setAnyTabsOpen(anyTabsOpen);
    }

    /** Marks {@code group} active and reflects that with the group border. */
    private void setActiveGroup(DocumentGroup group) {
        // Only the border style changes here; panels are rebound separately by onActiveTabChanged.
        if (activeGroup != null) {
            activeGroup.wrapper.setStyle(INACTIVE_GROUP_STYLE);
        }
        activeGroup = group;
        if (activeGroup != null) {
            activeGroup.wrapper.setStyle(ACTIVE_GROUP_STYLE);
        }
    }

    /**
     * Re-derives the split and compare availability from the current groups, and ends
     * Bi-Trace mode when the compared pair is no longer laid out left and right.
     */
    private void refreshSplitActionState() {
        boolean split = groups.size() == 2;
        editorIsSplit.set(split);
        // Splitting moves one tab away. An unsplit editor therefore needs at least two tabs in its
        // only group, so one stays on each side.
        splitActionAvailable.set(split || (!groups.isEmpty() && groups.get(0).tabPane.getTabs().size() > 1));
        // split is tested first, here and in the Bi-Trace check below, so groups.get(1) is read
        // only while two groups exist.
        compareActionAvailable.set(split
                && !groups.get(0).tabPane.getTabs().isEmpty()
                && !groups.get(1).tabPane.getTabs().isEmpty());
        // Unsplitting, or a compared tab leaving its side, ends Bi-Trace mode.
        if (biTraceModeActive.get()
                && (!split
                || !groups.get(0).tabPane.getTabs().contains(biTraceLeftTab.tab)
                || !groups.get(1).tabPane.getTabs().contains(biTraceRightTab.tab))) {
            exitBiTraceMode();
        }
    }

    private void onSplitButtonPressed() {
        if (groups.size() == 2) {
            unsplit();
        } else {
            openSplitRight();
        }
    }

    /**
     * Opens a fresh second group on the right; when the active group has a selected
     * editor tab, that tab moves right as well.
     */
    private void openSplitRight() {
        DocumentGroup targetGroup = createGroup();
        rootSplit.getItems().add(targetGroup.wrapper);
        Platform.runLater(() -> rootSplit.setDividerPositions(0.5));

        // A selected placeholder tab has no editor state; then there is nothing to move.
        EditorTab active = activeEditorTab();
        // The fresh group is already registered, so moveTabToOtherSplit sees two groups and moves
        // the tab into it rather than creating a third. Without an editor tab the new right group
        // stays empty.
        if (active != null) {
            moveTabToOtherSplit(active);
        }
    }

    /** Moves every tab of the right group to the end of the left group, then drops the right group from the view. */
    private void unsplit() {
        DocumentGroup leftGroup = groups.get(0);
        DocumentGroup rightGroup = groups.get(1);
        Tab previouslyActiveTab = activeGroup == null ? null : activeGroup.tabPane.getSelectionModel().getSelectedItem();

        // Iterates over a copy because the loop removes from the live list. Each removal fires the
        // tab-list listener, so a compared tab leaving the right group ends Bi-Trace mode already
        // here. A placeholder has no EditorTab; its load lands wherever the placeholder is.
        for (Tab tab : new ArrayList<>(rightGroup.tabPane.getTabs())) {
            rightGroup.tabPane.getTabs().remove(tab);
            leftGroup.tabPane.getTabs().add(tab);
            if (tab.getUserData() != null) {
                ((EditorTab) tab.getUserData()).group = leftGroup;
            }
        }
        groups.remove(rightGroup);
        rootSplit.getItems().remove(rightGroup.wrapper);

        // Adding tabs does not select them. Restoring the previous selection keeps the tab the
        // user worked on in front, and the selection listener rebinds the panels to it.
        if (previouslyActiveTab != null) {
            leftGroup.tabPane.getSelectionModel().select(previouslyActiveTab);
        }
        updateTabHeaderArrows();
        refreshSplitActionState();
    }

    /** Moves the tab to the other group while split, or opens the other (right) group when it does not exist yet. */
    private void moveTabToOtherSplit(EditorTab editorTab) {
        DocumentGroup sourceGroup = editorTab.group;
        DocumentGroup targetGroup;
        if (groups.size() < 2) {
            targetGroup = createGroup();
            rootSplit.getItems().add(targetGroup.wrapper);
        } else {
            // While split, the target is whichever of the two groups does not hold the tab.
            targetGroup = groups.get(0) == sourceGroup ? groups.get(1) : groups.get(0);
        }

        // A Tab belongs to one TabPane at a time, so it leaves the source before joining the
        // target.
        sourceGroup.tabPane.getTabs().remove(editorTab.tab);
        targetGroup.tabPane.getTabs().add(editorTab.tab);
        editorTab.group = targetGroup;
        // Selecting fires the target's selection listener, which makes the target group active and
        // rebinds the panels to the moved tab.
        targetGroup.tabPane.getSelectionModel().select(editorTab.tab);

        updateTabHeaderArrows();
        collapseGroupIfEmpty(sourceGroup);
    }

    /** A group emptied by a tab move or close leaves the view as long as another group remains. */
    private void collapseGroupIfEmpty(DocumentGroup group) {
        // The last group is never removed. This keeps groups.get(0) valid for the fallbacks in
        // loadModelAsync and openEditorTab.
        if (!group.tabPane.getTabs().isEmpty() || groups.size() <= 1) {
            return;
        }
        groups.remove(group);
        rootSplit.getItems().remove(group.wrapper);
        // When the removed group was active, the remaining group takes over, so activeGroup never
        // refers to a group outside the view.
        if (activeGroup == group) {
            setActiveGroup(groups.get(0));
            onActiveTabChanged(activeGroup.tabPane.getSelectionModel().getSelectedItem());
        }
        updateTabHeaderArrows();
        refreshSplitActionState();
        refreshDockingHasTabs();
    }

    /**
     * While split, every tab header carries a clickable arrow pointing to the
     * other group (right for the left group, left for the right group) that
     * moves the tab across; while unsplit every header is plain.
     */
    private void updateTabHeaderArrows() {
        boolean split = groups.size() == 2;
        for (int i = 0; i < groups.size(); i++) {
            DocumentGroup group = groups.get(i);
            // Arrows appear only while split; unsplit headers get their graphic cleared. A new
            // label is created on every call, so earlier handlers go away with the replaced
            // graphics.
            String arrow = split ? (i == 0 ? "→" : "←") : null;
            String tooltipText = i == 0 ? "Move to right split" : "Move to left split";
            for (Tab tab : group.tabPane.getTabs()) {
                // A placeholder of a load still running has nothing to move.
                if (arrow == null || tab.getUserData() == null) {
                    tab.setGraphic(null);
                    continue;
                }
                Label arrowLabel = new Label(arrow);
                arrowLabel.setCursor(Cursor.HAND);
                arrowLabel.setTooltip(new Tooltip(tooltipText));
                // Consume so the header's own click handling does not fire.
                arrowLabel.setOnMouseClicked(event -> {
                    event.consume();
                    moveTabToOtherSplit((EditorTab) tab.getUserData());
                });
                tab.setGraphic(arrowLabel);
            }
        }
    }

    private MenuBar buildMenuBar() {
        // The icon labels use the same glyphs as the matching toolbar buttons.
        MenuItem newItem = new MenuItem("New...", new Label("▭"));
        newItem.setAccelerator(new KeyCodeCombination(KeyCode.N, KeyCombination.SHORTCUT_DOWN));
        newItem.setOnAction(e -> onNew());

        MenuItem openItem = new MenuItem("Open...", new Label("▤"));
        openItem.setOnAction(e -> openFile());
        Menu openAsMenu = buildOpenAsMenu();
        MenuItem reloadItem = new MenuItem("Reload", new Label("↻"));
        reloadItem.setAccelerator(new KeyCodeCombination(KeyCode.R, KeyCombination.SHORTCUT_DOWN));
        reloadItem.setOnAction(e -> onReload());

        // First cancels a still-loading open selected in the active group, otherwise closes
        // that group's selected tab.
        MenuItem closeTabItem = new MenuItem("Close Tab");
        closeTabItem.setAccelerator(new KeyCodeCombination(KeyCode.W, KeyCombination.SHORTCUT_DOWN));
        // A placeholder carries no EditorTab, so activeEditorTab() returns null for it. Cancelling
        // therefore has to be tried first.
        closeTabItem.setOnAction(e -> {
            Tab selected = activeGroup == null ? null : activeGroup.tabPane.getSelectionModel().getSelectedItem();
            if (selected != null && cancelPendingLoad(selected)) {
                return;
            }
            EditorTab active = activeEditorTab();
            if (active != null) {
                closeTab(active);
            }
        });

        MenuItem saveItem = new MenuItem("Save", new Label("⇩"));
        saveItem.setAccelerator(new KeyCodeCombination(KeyCode.S, KeyCombination.SHORTCUT_DOWN));
        saveItem.setOnAction(e -> onSave());
        Menu saveAsMenu = buildSaveAsMenu();
        Menu exportAsMenu = buildExportAsMenu();
        MenuItem printItem = new MenuItem("Print...");
        printItem.setAccelerator(new KeyCodeCombination(KeyCode.P, KeyCombination.SHORTCUT_DOWN));
        printItem.setOnAction(e -> onPrintDiagram());

        // Rebuilt per active tab (rebuildTranslateMenu); disabled until there is a
        // tab whose model type has translation targets.
        translateMenu = new Menu("Translate");
        translateMenu.setDisable(true);

        transformToLtsItem = new MenuItem("to LTS");
        transformToLtsItem.setOnAction(e -> onTransformToLts());
        transformToLtsItem.setDisable(true);
        transformToLtsMergedItem = new MenuItem("to LTS (merged multi edges)");
        transformToLtsMergedItem.setOnAction(e -> onTransformToLtsMerged());
        transformToLtsMergedItem.setDisable(true);
        Menu transformMenu = new Menu("Transform");
        transformMenu.getItems().addAll(transformToLtsItem, transformToLtsMergedItem);

        MenuItem settingsItem = new MenuItem("Settings...");
        settingsItem.setOnAction(e -> SettingsDialog.show(primaryStage));

        Menu fileMenu = new Menu("File");
        fileMenu.getItems().addAll(newItem, openItem, openAsMenu, reloadItem, closeTabItem, new SeparatorMenuItem(),
                saveItem, saveAsMenu, exportAsMenu, printItem, new SeparatorMenuItem(),
                translateMenu, transformMenu, new SeparatorMenuItem(), settingsItem);

        MenuItem resetItem = new MenuItem("Reset");
        resetItem.setOnAction(e -> onReset());
        MenuItem clearTraceItem = new MenuItem("Clear Trace");
        clearTraceItem.setOnAction(e -> onClearTrace());
        MenuItem compareItem = new MenuItem("Compare...");
        compareItem.setOnAction(e -> onComparePressed());
        compareItem.disableProperty().bind(Bindings.not(compareActionAvailable));
        // Only one of Compare / Exit Compare is shown at a time.
        compareItem.visibleProperty().bind(Bindings.not(biTraceModeActive));
        MenuItem exitCompareItem = new MenuItem("Exit Compare");
        exitCompareItem.setOnAction(e -> exitBiTraceMode());
        exitCompareItem.visibleProperty().bind(biTraceModeActive);
        Menu simulationMenu = new Menu("Simulation");
        simulationMenu.getItems().addAll(resetItem, clearTraceItem, new SeparatorMenuItem(),
                compareItem, exitCompareItem);

        MenuItem editModelItem = new MenuItem("Edit model");
        // Goes through the toolbar toggle, whose listener sets the active tab's edit-mode flag.
        editModelItem.setOnAction(e -> editModeToggleButton.setSelected(true));
        // Disabled while the tab is already in edit mode, or while the toggle itself is disabled
        // (no editor tab, or a compared tab).
        editModelItem.disableProperty().bind(
                Bindings.or(editModeToggleButton.selectedProperty(), editModeToggleButton.disableProperty()));

        // The edit actions below are disabled unless the active tab is in edit mode.
        ObservableBooleanValue editModeUnavailable = Bindings.or(
                editModeToggleButton.disableProperty(), Bindings.not(editModeToggleButton.selectedProperty()));

        // Delete fires a Delete key press at the active diagram, like the toolbar button.
        MenuItem deleteItem = new MenuItem("Delete");
        deleteItem.setOnAction(e -> {
            EditorTab active = activeEditorTab();
            if (active != null) {
                // The diagram's own key handling performs the delete; this only simulates the key
                // press.
                active.diagramPane.fireEvent(
                        new KeyEvent(KeyEvent.KEY_PRESSED, "", "", KeyCode.DELETE, false, false, false, false));
            }
        });
        deleteItem.disableProperty().bind(editModeUnavailable);

        addNodeItem = new CheckMenuItem("Add Node");
        addNodeItem.disableProperty().bind(editModeUnavailable);
        addEdgeItem = new CheckMenuItem("Add Edge");
        addEdgeItem.disableProperty().bind(editModeUnavailable);

        MenuItem validateItem = new MenuItem("Validate");
        validateItem.setOnAction(e -> onValidate());

        undoItem = new MenuItem("Undo");
        undoItem.setAccelerator(new KeyCodeCombination(KeyCode.Z, KeyCombination.SHORTCUT_DOWN));
        undoItem.setOnAction(e -> onUndo());
        undoItem.setDisable(true);
        redoItem = new MenuItem("Redo");
        redoItem.setAccelerator(new KeyCodeCombination(KeyCode.Y, KeyCombination.SHORTCUT_DOWN));
        redoItem.setOnAction(e -> onRedo());
        redoItem.setDisable(true);

        Menu editMenu = new Menu("Edit");
        editMenu.getItems().addAll(editModelItem, new SeparatorMenuItem(),
                addNodeItem, addEdgeItem, deleteItem, new SeparatorMenuItem(),
                validateItem, undoItem, redoItem);

        MenuItem zoomInItem = new MenuItem("Zoom In");
        zoomInItem.setAccelerator(new KeyCodeCombination(KeyCode.EQUALS, KeyCombination.SHORTCUT_DOWN));
        zoomInItem.setOnAction(e -> zoomBy(ZOOM_STEP));
        MenuItem zoomOutItem = new MenuItem("Zoom Out");
        zoomOutItem.setAccelerator(new KeyCodeCombination(KeyCode.MINUS, KeyCombination.SHORTCUT_DOWN));
        zoomOutItem.setOnAction(e -> zoomBy(1.0 / ZOOM_STEP));
        MenuItem resetZoomItem = new MenuItem("Zoom to Fit");
        resetZoomItem.setAccelerator(new KeyCodeCombination(KeyCode.DIGIT0, KeyCombination.SHORTCUT_DOWN));
        resetZoomItem.setOnAction(e -> resetZoom());

        // Each panel toggle collapses or restores its panel; the checkmarks are kept in sync
        // with the docking manager's state by resyncPanelVisibleItems.
        actionsVisibleItem = new CheckMenuItem("Actions Panel");
        // Each initial state is set before its listener is added, so building the menu changes no
        // docked panel.
        actionsVisibleItem.setSelected(true);
        actionsVisibleItem.selectedProperty().addListener((obs, was, visible) -> docking.setCollapsed(PanelId.INPUTS, !visible));
        possibleEdgesVisibleItem = new CheckMenuItem("Possible Edges Panel");
        possibleEdgesVisibleItem.setSelected(false);
        possibleEdgesVisibleItem.selectedProperty().addListener((obs, was, visible) -> docking.setCollapsed(PanelId.ENABLED_TRANSITIONS, !visible));
        traceVisibleItem = new CheckMenuItem("Trace Panel");
        traceVisibleItem.setSelected(true);
        traceVisibleItem.selectedProperty().addListener((obs, was, visible) -> docking.setCollapsed(PanelId.TRACE, !visible));
        propertiesVisibleItem = new CheckMenuItem("Properties Panel");
        propertiesVisibleItem.setSelected(false);
        propertiesVisibleItem.selectedProperty().addListener((obs, was, visible) -> docking.setCollapsed(PanelId.PROPERTIES, !visible));
        modelPropertiesVisibleItem = new CheckMenuItem("Model Properties Panel");
        modelPropertiesVisibleItem.setSelected(false);
        modelPropertiesVisibleItem.selectedProperty().addListener((obs, was, visible) -> docking.setCollapsed(PanelId.MODEL_PROPERTIES, !visible));
        biTraceVisibleItem = new CheckMenuItem("BiTrace Panel");
        biTraceVisibleItem.setSelected(false);
        biTraceVisibleItem.selectedProperty().addListener((obs, was, visible) -> docking.setCollapsed(PanelId.BITRACE, !visible));
        appLogVisibleItem = new CheckMenuItem("App Log Panel");
        appLogVisibleItem.setSelected(false);
        appLogVisibleItem.selectedProperty().addListener((obs, was, visible) -> docking.setCollapsed(PanelId.APP_LOG, !visible));
        autoScrollItem = new CheckMenuItem("Auto-scroll to New Location");
        autoScrollItem.setSelected(true);
        // The trace panel's own auto-scroll toggle, separate from the diagram's auto-scroll to the
        // new location.
        traceAutoScrollItem = new CheckMenuItem("Auto-scroll Trace");
        traceAutoScrollItem.setSelected(true);
        labelAsideItem = new CheckMenuItem("Label Beside Edge");
        labelAsideItem.setSelected(false);
        smoothEdgesItem = new CheckMenuItem("Smooth Edges");
        smoothEdgesItem.setSelected(true);
        // Sets the active tab's smooth-edges flag for its current mode (view and edit mode
        // keep separate flags).
        smoothEdgesItem.selectedProperty().addListener((obs, was, enabled) -> {
            EditorTab active = activeEditorTab();
            if (active == null) {
                return;
            }
            // Writing the current mode's flag changes smoothEdgesActive, which the tab's diagram
            // was built with.
            if (active.editMode.get()) {
                active.smoothEdgesInEditMode.set(enabled);
            } else {
                active.smoothEdgesInViewMode.set(enabled);
            }
        });

        // Label follows the split state: "Unsplit" while split, "Split Right" otherwise.
        MenuItem splitTabItem = new MenuItem();
        splitTabItem.textProperty().bind(Bindings.when(editorIsSplit).then("Unsplit").otherwise("Split Right"));
        splitTabItem.setAccelerator(new KeyCodeCombination(KeyCode.BACK_SLASH, KeyCombination.SHORTCUT_DOWN));
        splitTabItem.setOnAction(e -> onSplitButtonPressed());
        splitTabItem.disableProperty().bind(Bindings.not(splitActionAvailable));

        Menu viewMenu = new Menu("View");
        viewMenu.getItems().addAll(zoomInItem, zoomOutItem, resetZoomItem, new SeparatorMenuItem(),
                actionsVisibleItem, possibleEdgesVisibleItem, traceVisibleItem, propertiesVisibleItem,
                modelPropertiesVisibleItem, biTraceVisibleItem, appLogVisibleItem,
                autoScrollItem, traceAutoScrollItem, labelAsideItem, smoothEdgesItem,
                new SeparatorMenuItem(), splitTabItem);

        return new MenuBar(fileMenu, simulationMenu, editMenu, viewMenu);
    }

    /** Creates a toolbar button in the style of {@link #styleToolbarButton}. */
    private Button createToolbarButton(String icon, String label, String tooltipText) {
        Button button = new Button();
        styleToolbarButton(button, icon, label, tooltipText);
        return button;
    }

    /**
     * Styles an existing button — including a {@link SplitMenuButton}, which keeps its own
     * action and menu — with an icon graphic, a short text label shown below the icon only
     * while the toolbar-labels setting is on, and a tooltip with the full name.
     */
    private void styleToolbarButton(ButtonBase button, String icon, String label, String tooltipText) {
        button.setGraphic(new Label(icon));
        button.contentDisplayProperty().bind(
                Bindings.when(AppSettings.showToolbarLabelsProperty())
                        .then(ContentDisplay.TOP)
                        .otherwise(ContentDisplay.GRAPHIC_ONLY));
        button.textProperty().bind(Bindings.when(AppSettings.showToolbarLabelsProperty()).then(label).otherwise(""));
        button.setTooltip(new Tooltip(tooltipText));
    }

    /**
     * Application toolbar: New, Open, Reload, Save, zoom in/out, Zoom to Fit with a drop-down
     * choosing the fit strategy, Split/Unsplit, and Compare / Exit Compare. Also creates the
     * shared edit-mode toggle, which is placed into the active tab's header row.
     */
    private HBox buildApplicationToolbar() {
        Button newButton = createToolbarButton("▭", "New", "New...");
        newButton.setOnAction(e -> onNew());
        Button openButton = createToolbarButton("▤", "Open", "Open...");
        openButton.setOnAction(e -> openFile());
        Button reloadButton = createToolbarButton("↻", "Reload", "Reload");
        reloadButton.setOnAction(e -> onReload());
        Button saveButton = createToolbarButton("⇩", "Save", "Save");
        saveButton.setOnAction(e -> onSave());

        Button zoomInButton = createToolbarButton("⊕", "In", "Zoom In");
        zoomInButton.setOnAction(e -> zoomBy(ZOOM_STEP));
        Button zoomOutButton = createToolbarButton("⊖", "Out", "Zoom Out");
        zoomOutButton.setOnAction(e -> zoomBy(1.0 / ZOOM_STEP));
        SplitMenuButton zoomFitButton = new SplitMenuButton();
        styleToolbarButton(zoomFitButton, "⤢", "Fit", "Zoom to Fit");
        zoomFitButton.setOnAction(e -> resetZoom());
        ToggleGroup fitModeGroup = new ToggleGroup();
        RadioMenuItem fitBothItem = new RadioMenuItem("Both");
        fitBothItem.setToggleGroup(fitModeGroup);
        fitBothItem.setSelected(true);
        fitBothItem.setOnAction(e -> {
            fitMode = FitMode.BOTH;
            resetZoom();
            refitAutoFitTabs();
        });
        RadioMenuItem fitWidthItem = new RadioMenuItem("Width");
        fitWidthItem.setToggleGroup(fitModeGroup);
        fitWidthItem.setOnAction(e -> {
            fitMode = FitMode.WIDTH;
            resetZoom();
            refitAutoFitTabs();
        });
        RadioMenuItem fitHeightItem = new RadioMenuItem("Height");
        fitHeightItem.setToggleGroup(fitModeGroup);
        fitHeightItem.setOnAction(e -> {
            fitMode = FitMode.HEIGHT;
            resetZoom();
            refitAutoFitTabs();
        });
        zoomFitButton.getItems().addAll(fitBothItem, fitWidthItem, fitHeightItem);
        Button splitTabButton = createToolbarButton("⇥", "Split", "Split Right");
        // Icon, text and tooltip follow the split state; the text binding from
        // styleToolbarButton is replaced by one that also depends on that state.
        ((Label) splitTabButton.getGraphic()).textProperty().bind(
                Bindings.when(editorIsSplit).then("⇤").otherwise("⇥"));
        splitTabButton.textProperty().unbind();
        splitTabButton.textProperty().bind(Bindings.createStringBinding(
                () -> !AppSettings.showToolbarLabelsProperty().get() ? "" : editorIsSplit.get() ? "Unsplit" : "Split",
                AppSettings.showToolbarLabelsProperty(), editorIsSplit));
        splitTabButton.getTooltip().textProperty()
                .bind(Bindings.when(editorIsSplit).then("Unsplit").otherwise("Split Right"));
        splitTabButton.setOnAction(e -> onSplitButtonPressed());
        splitTabButton.disableProperty().bind(Bindings.not(splitActionAvailable));

        Button compareButton = createToolbarButton("⇄", "Compare", "Compare Models...");
        compareButton.setOnAction(e -> onComparePressed());
        compareButton.disableProperty().bind(Bindings.not(compareActionAvailable));
        // Exactly one of Compare / Exit Compare occupies the slot at a time.
        compareButton.visibleProperty().bind(Bindings.not(biTraceModeActive));
        compareButton.managedProperty().bind(Bindings.not(biTraceModeActive));
        Button exitCompareButton = createToolbarButton("✕", "Exit Compare", "Exit Compare");
        exitCompareButton.setOnAction(e -> exitBiTraceMode());
        exitCompareButton.visibleProperty().bind(biTraceModeActive);
        exitCompareButton.managedProperty().bind(biTraceModeActive);

        // Forwards toggles to the active tab's edit-mode flag.
        editModeToggleButton = new ToggleButton("Edit Mode");
        editModeToggleButton.setDisable(true);
        // Also fires when onActiveTabChanged copies the new tab's flag into the toggle. That
        // writes back the value the tab already has.
        editModeToggleButton.selectedProperty().addListener((obs, was, editMode) -> {
            EditorTab active = activeEditorTab();
            if (active != null) {
                active.editMode.set(editMode);
            }
        });

        HBox toolbar = new HBox(4,
                newButton, openButton, reloadButton, saveButton,
                zoomInButton, zoomOutButton, zoomFitButton, splitTabButton, compareButton, exitCompareButton);
        toolbar.setPadding(new Insets(4));
        return toolbar;
    }

    /**
     * Per-tab toolbar for Edit Mode: undo/redo, delete, validate, the add-node / add-edge
     * tools (mutually exclusive), cancel of the current gesture, and the auto-fit toggle.
     */
    private HBox buildEditToolbar(ViewModel viewModel, Pane diagramPane,
                                         ObservableBooleanValue editModeProperty,
                                         ToggleButton addNodeToggleButton,
                                         ToggleButton addEdgeToggleButton,
                                         BooleanProperty pendingEdgeActive,
                                         ToggleButton autoFitToggleButton){
        Button deleteButton = createToolbarButton("⌫", "Delete", "Delete");
        deleteButton.setOnAction(e -> diagramPane.fireEvent(
                new KeyEvent(KeyEvent.KEY_PRESSED, "", "", KeyCode.DELETE, false, false, false, false)));
        Button validateButton = createToolbarButton("✅", "Validate", "Validate");
        validateButton.setOnAction(e -> onValidate());

        Button undoButton = createToolbarButton("↶", "Undo", "Undo");
        undoButton.setOnAction(e -> onUndo());
        Button redoButton = createToolbarButton("↷", "Redo", "Redo");
        redoButton.setOnAction(e -> onRedo());

        ToggleGroup addToolGroup = new ToggleGroup();
        // The shared ToggleGroup makes the two add tools exclusive; both can still be off at the
        // same time.
        addNodeToggleButton.setToggleGroup(addToolGroup);
        addEdgeToggleButton.setToggleGroup(addToolGroup);

        Button cancelButton = createToolbarButton("✕", "Cancel", "Cancel");
        cancelButton.setOnAction(e -> {
            // Each click cancels one thing, in this order: the Add Node tool, then the Add Edge
            // tool, then a half-drawn edge.
            if (addNodeToggleButton.isSelected()) {
                addNodeToggleButton.setSelected(false);
            } else if (addEdgeToggleButton.isSelected()) {
                addEdgeToggleButton.setSelected(false);
            } else {
                // Abandons a half-drawn edge.
                pendingEdgeActive.set(false);
            }
        });

        ObservableBooleanValue isNotEdit = Bindings.not(editModeProperty);
        deleteButton.disableProperty().bind(isNotEdit);
        validateButton.disableProperty().bind(isNotEdit);
        addNodeToggleButton.disableProperty().bind(isNotEdit);
        addEdgeToggleButton.disableProperty().bind(isNotEdit);
        // Undo and redo also follow this tab's own edit history, independent of the other tabs.
        undoButton.disableProperty().bind(Bindings.or(isNotEdit,
                Bindings.not(viewModel.getEditHistory().canUndoProperty())));
        redoButton.disableProperty().bind(Bindings.or(isNotEdit,
                Bindings.not(viewModel.getEditHistory().canRedoProperty())));
        // A gesture in progress is: an add tool selected, or a half-drawn edge.
        ObservableBooleanValue anyGestureActive = Bindings.or(
                Bindings.or(addNodeToggleButton.selectedProperty(), addEdgeToggleButton.selectedProperty()),
                pendingEdgeActive);
        cancelButton.disableProperty().bind(Bindings.or(isNotEdit, Bindings.not(anyGestureActive)));

        HBox toolbar = new HBox(4,
                undoButton, redoButton, deleteButton, validateButton, addNodeToggleButton, addEdgeToggleButton, cancelButton, autoFitToggleButton);
        toolbar.setPadding(new Insets(4));
        return toolbar;
    }

    /**
     * Per-tab toolbar for View Mode: reset, sink highlighting, and the auto-fit toggle
     * supplied by the caller.
     */
    private HBox buildViewToolbar(ViewModel viewModel, ToggleButton autoFitToggleButton){
        Button resetButton = createToolbarButton("⟲", "Reset", "Reset");
        resetButton.setOnAction(e -> onReset());

        ToggleButton deadLocksToggleButton = new ToggleButton();
        styleToolbarButton(deadLocksToggleButton, "⛔", "Sinks", "Highlight Sinks");
        deadLocksToggleButton.selectedProperty().bindBidirectional(viewModel.deadLocksHighlightedProperty());
        // Sink highlighting is not offered for GRAPH models.
        deadLocksToggleButton.setDisable(viewModel.getModelType() == ModelType.GRAPH);

        HBox toolbar = new HBox(4,
                resetButton, deadLocksToggleButton, autoFitToggleButton);
        toolbar.setPadding(new Insets(4));
        return toolbar;
    }

    private void openFile() {
        FileChooser chooser = new FileChooser();
        chooser.setTitle("Open Model File");
        addOpenableModelExtensionFilters(chooser);

        File file = chooser.showOpenDialog(primaryStage);
        if (file == null) {
            return;
        }
        // The absolute path is taken here, on the FX thread, before the load runs on another
        // thread.
        loadModelAsync(() -> new ViewModel(file.getAbsolutePath()), file.getName());
    }

    /** Shared by the open-file dialogs so the file filters cannot drift apart. */
    private static void addOpenableModelExtensionFilters(FileChooser chooser) {
        chooser.getExtensionFilters().addAll(
                new FileChooser.ExtensionFilter("All Supported Files", "*.dot", "*.xdot", "*.mmd", "*.graphml", "*.puml"),
                new FileChooser.ExtensionFilter("DOT/XDOT files", "*.dot", "*.xdot"),
                new FileChooser.ExtensionFilter("Mermaid files", "*.mmd"),
                new FileChooser.ExtensionFilter("GraphML files", "*.graphml"),
                new FileChooser.ExtensionFilter("PlantUML files", "*.puml")
        );
    }

    /**
     * Synchronous open on the FX thread, used by the compare dialog's browse action, which
     * needs the opened tab right away. Other opens go through {@link #loadModelAsync}.
     */
    private void loadModel(String filename) {
        // Parses and lays out on the FX thread and lets parse exceptions reach the caller.
        openEditorTab(new ViewModel(filename), new File(filename).getName());
    }

    private Menu buildOpenAsMenu() {
        Menu openAsMenu = new Menu("Open As...");
        openAsMenu.getItems().addAll(
                openAsMenuItem("LTS", ModelType.LTS),
                openAsMenuItem("Mealy Machine", ModelType.MEALY),
                openAsMenuItem("Moore Machine", ModelType.MOORE),
                openAsMenuItem("Finite Automaton", ModelType.FA),
                openAsMenuItem("Interface Automaton", ModelType.IA),
                new SeparatorMenuItem(),
                openAsMenuItem("Digraph", ModelType.DIGRAPH),
                openAsMenuItem("Graph", ModelType.GRAPH));
        return openAsMenu;
    }

    private MenuItem openAsMenuItem(String label, ModelType modelType) {
        MenuItem item = new MenuItem(label);
        item.setOnAction(e -> openFileAs(modelType));
        return item;
    }

    /**
     * Opens a file with a forced {@link ModelType}. Parses and lays out off the FX
     * application thread, exactly like {@link #openFile}.
     */
    private void openFileAs(ModelType modelType) {
        FileChooser chooser = new FileChooser();
        chooser.setTitle("Open As " + modelType);
        addOpenableModelExtensionFilters(chooser);

        File file = chooser.showOpenDialog(primaryStage);
        if (file == null) {
            return;
        }
        loadModelAsync(() -> new ViewModel(file.getAbsolutePath(), modelType), file.getName());
    }

    /**
     * Loads a model via {@code supplier} — including the layout run of {@link LayoutLoader} — on
     * a background {@link Task} thread, while a placeholder spinner tab is shown in the active
     * group; the supplier therefore must not touch JavaFX nodes.
     *
     * <p>On success the loaded model becomes a real {@link EditorTab} labeled {@code fileLabel}.
     * On failure the exception is shown by {@link #showLoadFailure}. The placeholder tab is
     * removed either way.
     *
     * @param supplier builds the {@link ViewModel} off the FX thread (may throw)
     * @param fileLabel display name for the placeholder tab and the opened tab
     */
    private void loadModelAsync(Callable<ViewModel> supplier, String fileLabel) {
        // The no-op consumer lets the three-argument version call onLoaded without a null check.
        loadModelAsync(supplier, fileLabel, editorTab -> {});
    }

    /**
     * As {@link #loadModelAsync(Callable, String)}, additionally invoking
     * {@code onLoaded} with the opened tab.
     */
    private void loadModelAsync(Callable<ViewModel> supplier, String fileLabel, Consumer<EditorTab> onLoaded) {
        // The placeholder goes into the group the result will land in.
        DocumentGroup targetGroup = activeGroup != null ? activeGroup : groups.get(0);
        Tab placeholder = placeholderLoadingTab(fileLabel);
        // Adding and selecting the placeholder fires the group's selection listener. The
        // placeholder has no EditorTab, so menus and panels show the no-model state until the load
        // finishes.
        targetGroup.tabPane.getTabs().add(placeholder);
        targetGroup.tabPane.getSelectionModel().select(placeholder);

        // Written from the load thread when LayoutLoader starts a layout process, and read on the
        // FX thread by cancelPendingLoad. That is why an atomic reference is used.
        AtomicReference<Process> liveProcess = new AtomicReference<>();
        Task<ViewModel> task = new Task<ViewModel>() {
            @Override
            protected ViewModel call() throws Exception {
                // Registered at the start of call() and cleared in the finally block. It is
                // therefore in place only while this supplier runs, whether the supplier returns,
                // throws or is interrupted.
                LayoutLoader.setProcessStartedListener(liveProcess::set);
                try {
                    return supplier.call();
                } finally {
                    LayoutLoader.clearProcessStartedListener();
                }
            }
        };
        // Registered before the thread starts, so a close request on the placeholder always finds
        // its entry.
        pendingLoads.put(placeholder, new PendingLoad(task, liveProcess));
        // Closing a still-loading tab cancels the load and kills its layout process.
        placeholder.setOnCloseRequest(event -> {
            // Consumed so the TabPane does not remove the tab itself. cancelPendingLoad removes it
            // after stopping the load.
            event.consume();
            cancelPendingLoad(placeholder);
        });

        // The placeholder's group when the load ends: an unsplit moves it to the left group.
        Supplier<DocumentGroup> placeholderGroup = () -> groups.stream()
                .filter(group -> group.tabPane == placeholder.getTabPane()).findFirst().orElse(targetGroup);
        // Task handlers run on the FX thread, so the tab lists and pendingLoads are only changed
        // there.
        task.setOnSucceeded(event -> {
            pendingLoads.remove(placeholder);
            DocumentGroup group = placeholderGroup.get();
            group.tabPane.getTabs().remove(placeholder);
            // openEditorTab adds the tab to the active group, so the placeholder's group is made
            // active first, even if the user or another load switched groups meanwhile.
            setActiveGroup(group);
            onLoaded.accept(openEditorTab(task.getValue(), fileLabel));
        });
        task.setOnFailed(event -> {
            pendingLoads.remove(placeholder);
            placeholderGroup.get().tabPane.getTabs().remove(placeholder);
            showLoadFailure((RuntimeException) task.getException());
        });
        // A cancelled load already removed its placeholder tab; only the entry is dropped here.
        task.setOnCancelled(event -> pendingLoads.remove(placeholder));

        Thread thread = new Thread(task, "model-load");
        // Daemon thread, so a load still running does not keep the JVM alive after the window
        // closes.
        thread.setDaemon(true);
        thread.start();
    }

    /**
     * Cancels the background open whose placeholder tab is {@code tab}: cancels the load task,
     * destroys its layout process if one was started, and removes the placeholder tab.
     *
     * @return {@code true} when {@code tab} was a still-loading background open
     */
    private boolean cancelPendingLoad(Tab tab) {
        // Removing the entry first makes a second call for the same tab return false. The task's
        // cancelled handler then finds nothing left to remove.
        PendingLoad pending = pendingLoads.remove(tab);
        if (pending == null) {
            return false;
        }
        // cancel(true) interrupts the load thread. A cancelled Task never reports success, so the
        // placeholder cannot turn into an editor tab afterwards.
        pending.task.cancel(true);
        Process process = pending.liveProcess.get();
        if (process != null) {
            // An interrupt reaches only the Java thread, so the external layout process is ended
            // here. The reference is null while the load has not started one.
            process.destroyForcibly();
        }
        // The placeholder may already have left its pane. In that case only the task and the
        // process are stopped.
        TabPane owner = tab.getTabPane();
        if (owner != null) {
            owner.getTabs().remove(tab);
        }
        return true;
    }

    /** A still-loading background open: its task plus the layout process it started, if any. */
    private static final class PendingLoad {
        final Task<ViewModel> task;
        final AtomicReference<Process> liveProcess;

        PendingLoad(Task<ViewModel> task, AtomicReference<Process> liveProcess) {
            this.task = task;
            this.liveProcess = liveProcess;
        }
    }

    /** Spinner + message tab shown while a model loads in the background. */
    private static Tab placeholderLoadingTab(String fileLabel) {
        ProgressIndicator spinner = new ProgressIndicator();
        spinner.setMaxSize(48, 48);
        VBox content = new VBox(12, spinner, new Label("Loading " + fileLabel + "..."));
        content.setAlignment(Pos.CENTER);
        // No user data is set. A null user data is how other code tells a placeholder from an
        // editor tab.
        return new Tab(fileLabel, content);
    }

    private Menu buildSaveAsMenu() {
        Menu saveAsMenu = new Menu("Save As");
        MenuItem dotItem = new MenuItem("DOT...");
        dotItem.setOnAction(e -> onSaveAs("DOT", "dot"));
        MenuItem mermaidItem = new MenuItem("Mermaid...");
        mermaidItem.setOnAction(e -> onSaveAs("Mermaid", "mmd"));
        MenuItem markdownMermaidItem = new MenuItem("Markdown with Mermaid...");
        markdownMermaidItem.setOnAction(e -> onSaveAs("Markdown with Mermaid", "md"));
        MenuItem plantUmlItem = new MenuItem("PlantUML...");
        plantUmlItem.setOnAction(e -> onSaveAs("PlantUML", "puml"));
        MenuItem graphmlItem = new MenuItem("GraphML...");
        graphmlItem.setOnAction(e -> onSaveAs("GraphML", "graphml"));
        saveAsMenu.getItems().addAll(dotItem, mermaidItem, markdownMermaidItem, plantUmlItem, graphmlItem);
        return saveAsMenu;
    }

    private Menu buildExportAsMenu() {
        Menu exportAsMenu = new Menu("Export As...");
        MenuItem pngItem = new MenuItem("PNG...");
        pngItem.setOnAction(e -> onExportDiagram("png"));
        MenuItem svgItem = new MenuItem("SVG...");
        svgItem.setOnAction(e -> onExportDiagram("svg"));
        exportAsMenu.getItems().addAll(pngItem, svgItem);
        return exportAsMenu;
    }

    /**
     * File → Export As: writes the active diagram to an SVG or PNG file. Shows a message when
     * the diagram is empty and an error dialog when writing fails.
     *
     * @param extension {@code "png"} or {@code "svg"}; also fixes the file-type filter and the
     *                  default file name, and picks the renderer
     */
    private void onExportDiagram(String extension) {
        EditorTab active = activeEditorTab();
        if (active == null) {
            return;
        }
        Bounds contentBounds = DiagramView.contentBounds(active.diagramPane);
        if (contentBounds == null) {
            Alert alert = new Alert(Alert.AlertType.INFORMATION, "The diagram is empty — nothing to export.");
            alert.setTitle("Export");
            alert.showAndWait();
            return;
        }

        // PNG needs output scaling up front (and offers a background choice) — ask before the
        // file chooser. SVG skips straight to the save dialog.
        PngExportDialog.Options pngOptions = null;
        if ("png".equals(extension)) {
            Optional<PngExportDialog.Options> chosen =
                    PngExportDialog.show(primaryStage, contentBounds.getWidth(), contentBounds.getHeight());
            // An empty result means the options dialog was cancelled; nothing is written.
            if (!chosen.isPresent()) {
                return;
            }
            pngOptions = chosen.get();
        }

        FileChooser chooser = new FileChooser();
        chooser.setTitle("Export as " + extension.toUpperCase());
        chooser.getExtensionFilters().add(
                new FileChooser.ExtensionFilter(extension.toUpperCase() + " files", "*." + extension));
        // Only the last extension is dropped: "model.v2.dot" becomes "model.v2.png". A label
        // without a dot is used whole.
        String baseName = active.fileLabel.contains(".")
                ? active.fileLabel.substring(0, active.fileLabel.lastIndexOf('.')) : active.fileLabel;
        chooser.setInitialFileName(baseName + "." + extension);

        File file = chooser.showSaveDialog(primaryStage);
        if (file == null) {
            return;
        }
        try {
            if (pngOptions != null) {
                DiagramExporter.exportToPng(active.diagramPane, active.viewModel, file,
                        pngOptions.scaleX, pngOptions.scaleY, pngOptions.background);
            } else {
                DiagramExporter.exportToSvg(active.diagramPane, active.viewModel, file);
            }
        } catch (IOException e) {
            Alert alert = new Alert(Alert.AlertType.ERROR, e.getMessage());
            alert.setTitle("Export failed");
            alert.setHeaderText("Could not export diagram");
            alert.showAndWait();
        }
    }

    /**
     * File → Print…: opens the print preview dialog and, on OK, sends the diagram to the chosen
     * printer with the previewed settings. Shows a message when the diagram is empty.
     */
    private void onPrintDiagram() {
        EditorTab active = activeEditorTab();
        if (active == null) {
            return;
        }
        if (DiagramView.contentBounds(active.diagramPane) == null) {
            Alert alert = new Alert(Alert.AlertType.INFORMATION, "The diagram is empty — nothing to print.");
            alert.setTitle("Print");
            alert.showAndWait();
            return;
        }
        Optional<PrintPreviewDialog.Options> chosen =
                PrintPreviewDialog.show(primaryStage, active.diagramPane, active.viewModel);
        if (!chosen.isPresent()) {
            return;
        }
        PrintPreviewDialog.Options options = chosen.get();
        DiagramPrinter.print(active.diagramPane, active.viewModel, primaryStage,
                options.printer, options.pageLayout, options.rotate90, options.scaleMode,
                options.customScalePercent, options.alignment, options.cropMarks);
    }

    /**
     * Opens a fresh, empty "Untitled" tab of the chosen {@code modelType} and turns on edit
     * mode through the edit-mode toggle, whose listener sets the new active tab's flag.
     */
    private void newModel(ModelType modelType) {
        // Opening selects the new tab, so when the toggle is set, its listener's active tab is
        // already the new one.
        openEditorTab(new ViewModel(modelType), "Untitled");
        editModeToggleButton.setSelected(true);
    }

    /**
     * Creates and wires a complete {@link EditorTab} for {@code viewModel}: the diagram, the
     * viewport with its zoom/pan gestures and auto-fit, the model-type header, the per-mode
     * toolbars, and the tab's TRACE panel, plus the dirty/edit-mode listeners. The new tab
     * joins the active document group and is selected.
     *
     * @param viewModel the model to display
     * @param fileLabel initial tab text (prefixed with "*" while the model is dirty)
     * @return the new tab's editor state
     */
    private EditorTab openEditorTab(ViewModel viewModel, String fileLabel){
        // Per-tab toggle state.
        BooleanProperty editModeProperty = new SimpleBooleanProperty(false);
        // Seeded from the auto-fit setting once per opened tab.
        BooleanProperty autoFitActive = new SimpleBooleanProperty(AppSettings.autoFitInitially());
        ToggleButton addNodeToggleButton = new ToggleButton();
        styleToolbarButton(addNodeToggleButton, "⚪+", "Node", "Add Node");
        ToggleButton addEdgeToggleButton = new ToggleButton();
        styleToolbarButton(addEdgeToggleButton, "→+", "Edge", "Add Edge");
        BooleanProperty pendingEdgeActive = new SimpleBooleanProperty(false);
        // Smooth edges keep one flag per mode. A new tab inherits the currently active tab's
        // flags; without an active tab the view-mode flag comes from the settings.
        EditorTab activeBeforeOpen = activeEditorTab();
        // Read before the new tab is added and selected; afterwards activeEditorTab() would return
        // the new tab itself.
        BooleanProperty smoothEdgesInViewMode = new SimpleBooleanProperty(
                activeBeforeOpen == null ? AppSettings.smoothEdgesInitially() : activeBeforeOpen.smoothEdgesInViewMode.get());
        // Edit mode starts without smooth edges unless an active tab passes its flag on.
        BooleanProperty smoothEdgesInEditMode = new SimpleBooleanProperty(
                activeBeforeOpen == null ? false : activeBeforeOpen.smoothEdgesInEditMode.get());
        // The effective flag is the one of the current mode.
        ObservableBooleanValue smoothEdgesActive =
                Bindings.when(editModeProperty).then(smoothEdgesInEditMode).otherwise(smoothEdgesInViewMode);

        // Filled in once the EditorTab exists, so the diagram callbacks can reach it.
        EditorTab[] editorTabRef = new EditorTab[1];

        Pane diagramPane = DiagramView.build(viewModel,
                viewTransition -> onTransitionClicked(editorTabRef[0], viewTransition),
                editModeProperty,
                addNodeToggleButton.selectedProperty(),
                addEdgeToggleButton.selectedProperty(),
                labelAsideItem.selectedProperty(),
                smoothEdgesActive,
                pendingEdgeActive,
                (viewLocation, commitLabel) -> {
                    // The array slot is null until the EditorTab is built further down, so a
                    // selection reported before then is dropped.
                    if (editorTabRef[0] == null) {
                        return;
                    }
                    editorTabRef[0].selectedLocation = viewLocation;
                    editorTabRef[0].selectedLocationLabelCommitter = commitLabel;
                    // Shape and accepting edits are only offered when the label is editable.
                    editorTabRef[0].selectedLocationShapeCommitter = commitLabel == null
                            ? null : shape -> viewModel.setLocationShape(viewLocation.getId(), shape);
                    editorTabRef[0].selectedLocationAcceptingCommitter = commitLabel == null
                            ? null : accepting -> viewModel.setAccepting(viewLocation.getId(), accepting);
                    // Both panels show selection-dependent content, so every selection change
                    // rebuilds them.
                    refreshPropertiesPanel();
                    refreshModelPropertiesPanel();
                },
                (viewTransition, commitLabel) -> {
                    if (editorTabRef[0] == null) {
                        return;
                    }
                    editorTabRef[0].selectedTransition = viewTransition;
                    editorTabRef[0].selectedTransitionLabelCommitter = commitLabel;
                    refreshPropertiesPanel();
                    refreshModelPropertiesPanel();
                },
                transitionGroup -> {
                    if (editorTabRef[0] == null) {
                        return;
                    }
                    editorTabRef[0].selectedTransitionGroup = transitionGroup;
                    refreshPropertiesPanel();
                    refreshModelPropertiesPanel();
                });

        // ────────────── Per-tab zoom/pan gestures ──────────────
        // The diagram pane lives inside a world group transformed by
        // pan and zoom. The wrapping viewport paints a white background
        // and clips its children to its own bounds, so the diagram is
        // cropped cleanly at the viewport edges. Zoom gestures are
        // anchored on the cursor.
        Translate panTransform = new Translate();
        Scale zoomTransform = new Scale();
        Group world = new Group(diagramPane);
        // Pan is applied after scale, so a world point maps to the screen as pan + zoom × world.
        // With pan 100 and zoom 2, world x 30 appears at screen x 160. The visible-bounds,
        // zoom-anchoring, fitting and auto-scroll formulas in this class all rely on this order.
        world.getTransforms().addAll(panTransform, zoomTransform);

        Pane viewport = new Pane(world);
        viewport.setStyle("-fx-background-color: white;");
        // Bound rather than sized once, so the clip follows every viewport resize.
        Rectangle viewportClip = new Rectangle();
        viewportClip.widthProperty().bind(viewport.widthProperty());
        viewportClip.heightProperty().bind(viewport.heightProperty());
        viewport.setClip(viewportClip);

        // Tells the diagram which world rectangle is currently visible; re-run on viewport
        // resize, pan and zoom. Computed by mapping the viewport corners back through the
        // pan/zoom transforms.
        Runnable refreshVisibleWorldBounds = () -> {
            double zoom = zoomTransform.getX();
            double viewportWidth = viewport.getWidth();
            double viewportHeight = viewport.getHeight();
            // Skipped until the viewport is laid out or while it has no area. The zoom check also
            // keeps the divisions below valid.
            if (zoom <= 0.0 || viewportWidth <= 0.0 || viewportHeight <= 0.0) {
                return;
            }
            // This inverts screen = pan + zoom × world. Example: pan (−100, −50), zoom 2 and an
            // 800×600 viewport give world x 50..450 and y 25..325. That is a 400×300 rectangle.
            double worldMinX = (0.0 - panTransform.getX()) / zoom;
            double worldMinY = (0.0 - panTransform.getY()) / zoom;
            double worldMaxX = (viewportWidth - panTransform.getX()) / zoom;
            double worldMaxY = (viewportHeight - panTransform.getY()) / zoom;
            DiagramView.setVisibleWorldBounds(diagramPane,
                    new BoundingBox(worldMinX, worldMinY, worldMaxX - worldMinX, worldMaxY - worldMinY));
        };
        viewport.widthProperty().addListener((obs, o, n) -> refreshVisibleWorldBounds.run());
        viewport.heightProperty().addListener((obs, o, n) -> refreshVisibleWorldBounds.run());

        // Viewport size changes re-fit when auto-fit is on.
        viewport.widthProperty().addListener((obs, o, n) -> {
            if (autoFitActive.get()) {
                // fitMode is read at each resize, so a changed fit strategy applies to later
                // resizes of every tab.
                fitZoomToContent(viewport, panTransform, zoomTransform, diagramPane, fitMode);
            }
        });
        viewport.heightProperty().addListener((obs, o, n) -> {
            if (autoFitActive.get()) {
                fitZoomToContent(viewport, panTransform, zoomTransform, diagramPane, fitMode);
            }
        });
        // Turning auto-fit on re-fits right away.
        autoFitActive.addListener((obs, was, active) -> {
            if (active) {
                fitZoomToContent(viewport, panTransform, zoomTransform, diagramPane, fitMode);
            }
        });
        // Pan changes from fitting, zooming, scrolling or dragging all re-run the visible-bounds
        // update through these listeners.
        panTransform.xProperty().addListener((obs, o, n) -> refreshVisibleWorldBounds.run());
        panTransform.yProperty().addListener((obs, o, n) -> refreshVisibleWorldBounds.run());
        // Only X is watched, because every zoom change in this class sets X and Y to the same
        // value one right after the other.
        zoomTransform.xProperty().addListener((obs, o, n) -> refreshVisibleWorldBounds.run());

        viewport.setOnScroll(event -> {
            // Consume so parent containers don't double-handle.
            event.consume();
            if (event.isControlDown()) {
                // Ctrl+scroll zooms around the cursor, proportionally to the vertical delta.
                double factor = Math.pow(ZOOM_STEP, event.getDeltaY() / SCROLL_ZOOM_NOTCH_DELTA);
                // The factor is 1.1 raised to deltaY / 40. A delta of +40 gives 1.1 (one zoom-in
                // step) and −40 gives 1/1.1. A delta of +120 gives 1.1³ ≈ 1.331. Fractional
                // deltas, as trackpads send, give fractional steps.
                zoomAroundPoint(factor, event.getX(), event.getY());
            } else {
                // Plain wheel / two-finger scroll pans the diagram.
                panBy(event.getDeltaX(), event.getDeltaY());
            }
        });
        viewport.setOnZoom(event -> {
            // Pinch-to-zoom on touch screens / trackpads.
            event.consume();
            zoomAroundPoint(event.getZoomFactor(), event.getX(), event.getY());
        });

        // Drag-panning: middle or right drag always pans; left drag pans in view mode, and in
        // edit mode while space is held. A press only arms the pan; it starts once the drag
        // exceeds PAN_DRAG_THRESHOLD, so a press without real movement stays a click.
        boolean[] spaceKeyDown = {false};
        viewport.addEventFilter(KeyEvent.KEY_PRESSED, event -> {
            if (event.getCode() == KeyCode.SPACE) {
                // spaceKeyDown belongs to this tab. It changes only for key events that pass
                // through this viewport.
                spaceKeyDown[0] = true;
            }
        });
        viewport.addEventFilter(KeyEvent.KEY_RELEASED, event -> {
            if (event.getCode() == KeyCode.SPACE) {
                spaceKeyDown[0] = false;
            }
        });

        double[] panReference = new double[2];
        boolean[] panEligible = {false};
        boolean[] panning = {false};
        boolean[] rightMouseHeld = {false};
        ContextMenuEvent[] pendingContextMenu = {null};

        viewport.addEventFilter(MouseEvent.MOUSE_PRESSED, event -> {
            // Not consumed: the press still reaches the diagram's own handlers.
            panEligible[0] = event.getButton() == MouseButton.MIDDLE
                    || event.getButton() == MouseButton.SECONDARY
                    || (event.getButton() == MouseButton.PRIMARY && (spaceKeyDown[0] || !editModeProperty.get()));
            panning[0] = false;
            if (panEligible[0]) {
                // Viewport-local coordinates. Each drag step is measured from the last recorded
                // position.
                panReference[0] = event.getX();
                panReference[1] = event.getY();
            }
            if (event.getButton() == MouseButton.SECONDARY) {
                rightMouseHeld[0] = true;
                pendingContextMenu[0] = null;
            }
        });
        viewport.addEventFilter(MouseEvent.MOUSE_DRAGGED, event -> {
            if (!panEligible[0]) {
                return;
            }
            if (!panning[0]) {
                // Per-axis threshold, no Euclidean distance needed.
                if (Math.abs(event.getX() - panReference[0]) < PAN_DRAG_THRESHOLD
                    && Math.abs(event.getY() - panReference[1]) < PAN_DRAG_THRESHOLD) {
                    return;
                }
                // Example: moving 2 px right and 2 px down still counts as a click; 3 px along
                // either axis starts the pan.
                panning[0] = true;
                // A right drag that turns into a pan drops the held-back context menu.
                if (event.isSecondaryButtonDown()) {
                    pendingContextMenu[0] = null;
                }
            }
            // The first pan step includes all movement since the press, so the diagram catches up
            // with the cursor. After that the reference point moves along, giving per-event
            // deltas.
            panBy(event.getX() - panReference[0], event.getY() - panReference[1]);
            panReference[0] = event.getX();
            panReference[1] = event.getY();
            // Consumed only once panning has started, so drags below the threshold still reach the
            // diagram.
            event.consume();
        });
        viewport.addEventFilter(MouseEvent.MOUSE_RELEASED, event -> {
            // Reset on every button's release, so the next press decides eligibility afresh.
            panEligible[0] = false;
            if (panning[0]) {
                panning[0] = false;
                // Consume the release of a drag-pan so the diagram's handlers
                // do not interpret the gesture's end as a click.
                event.consume();
            }
            if (event.getButton() == MouseButton.SECONDARY) {
                rightMouseHeld[0] = false;
                if (pendingContextMenu[0] != null) {
                    ContextMenuEvent original = pendingContextMenu[0];
                    // A new event is built because the held-back original was consumed when it was
                    // stored.
                    pendingContextMenu[0] = null;
                    // Re-fire the held-back request at its original target.
                    Event.fireEvent(original.getTarget(), new ContextMenuEvent(
                            ContextMenuEvent.CONTEXT_MENU_REQUESTED,
                            original.getX(), original.getY(),
                            original.getScreenX(), original.getScreenY(),
                            original.isKeyboardTrigger(), original.getPickResult()));
                }
            }
        });
        // Holds back a mouse-triggered context-menu request while the right button is down;
        // it is re-fired on release unless the gesture turned into a pan. Keyboard-triggered
        // requests pass through unchanged.
        viewport.addEventFilter(ContextMenuEvent.CONTEXT_MENU_REQUESTED, event -> {
            // Keyboard-triggered requests, and requests while the right button is up, pass through
            // unchanged.
            if (!event.isKeyboardTrigger() && rightMouseHeld[0]) {
                pendingContextMenu[0] = event;
                event.consume();
            }
        });

        Label modelTypeLabel = new Label("Model type: " + modelTypeDisplayName(viewModel.getModelType()));
        modelTypeLabel.setStyle(HEADER_STYLE);
        // The spacer takes all surplus width, pushing the edit-mode toggle (added when the
        // tab becomes active) to the right end of the row.
        Region modelTypeSpacer = new Region();
        HBox.setHgrow(modelTypeSpacer, Priority.ALWAYS);
        HBox modelTypeRow = new HBox(modelTypeLabel, modelTypeSpacer);
        modelTypeRow.setAlignment(Pos.CENTER_LEFT);

        // One auto-fit toggle per toolbar, both bound to the tab's auto-fit flag.
        ToggleButton autoFitEditToggleButton = new ToggleButton();
        styleToolbarButton(autoFitEditToggleButton, "⤢", "Autofit", "Autofit on Resize");
        // Both toggles are bound bidirectionally to the same flag, so the view-mode and edit-mode
        // toolbars always show the same state.
        autoFitEditToggleButton.selectedProperty().bindBidirectional(autoFitActive);
        ToggleButton autoFitViewToggleButton = new ToggleButton();
        styleToolbarButton(autoFitViewToggleButton, "⤢", "Autofit", "Autofit on Resize");
        autoFitViewToggleButton.selectedProperty().bindBidirectional(autoFitActive);

        HBox editToolbar = buildEditToolbar(viewModel, diagramPane, editModeProperty,
                addNodeToggleButton, addEdgeToggleButton, pendingEdgeActive, autoFitEditToggleButton);
        HBox viewToolbar = buildViewToolbar(viewModel, autoFitViewToggleButton);

        // Only the current mode's toolbar is visible and managed, so the hidden one takes no
        // space.
        editToolbar.visibleProperty().bind(editModeProperty);
        editToolbar.managedProperty().bind(editModeProperty);
        ObservableBooleanValue viewModeProperty = Bindings.not(editModeProperty);
        viewToolbar.visibleProperty().bind(viewModeProperty);
        viewToolbar.managedProperty().bind(viewModeProperty);

        BorderPane diagramContainer = new BorderPane();
        diagramContainer.setTop(new VBox(modelTypeRow, editToolbar, viewToolbar));
        diagramContainer.setCenter(viewport);

        Tab tab = new Tab(fileLabel);
        tab.setContent(diagramContainer);

        // Each tab owns its TRACE panel, bound to this tab's view model.
        Node tracePanelNode = TracePanel.build(
                viewModel,
                traceAutoScrollItem.selectedProperty(),
                primaryStage,
                this::refreshAfterSimulationChange);
        EditorTab editorTab = new EditorTab(tab, viewModel, diagramPane, viewport, world, panTransform, zoomTransform,
                tracePanelNode, modelTypeRow,
                editModeProperty, addNodeToggleButton.selectedProperty(), addEdgeToggleButton.selectedProperty(),
                smoothEdgesInViewMode, smoothEdgesInEditMode, smoothEdgesActive, autoFitActive, fileLabel);
        editorTabRef[0] = editorTab;
        // Set before the tab joins a group. Adding and selecting it fires the group's selection
        // listener, whose onActiveTabChanged reads this user data.
        tab.setUserData(editorTab);

        // Closing (Ctrl+W or the X button) consumes the default close request and
        // routes through closeTab so the unsaved-changes confirmation runs first.
        tab.setOnCloseRequest(event -> {
            event.consume();
            closeTab(editorTab);
        });

        // The "*" prefix follows the edit history's dirty flag.
        viewModel.getEditHistory().dirtyProperty().addListener((obs, was, dirty) -> updateTabText(editorTab));
        editorTab.editMode.addListener((obs, was, isEditMode) -> onEditModeChanged(editorTab, isEditMode));

        // Same fallback as loadModelAsync; groups is never empty. The group is recorded before the
        // tab is added, because later moves read it.
        DocumentGroup targetGroup = activeGroup != null ? activeGroup : groups.get(0);
        editorTab.group = targetGroup;
        targetGroup.tabPane.getTabs().add(tab);
        targetGroup.tabPane.getSelectionModel().select(tab);
        updateTabText(editorTab);
        updateTabHeaderArrows();
        // The freshly opened tab is selected and active — show its TRACE panel.
        docking.setContent(PanelId.TRACE, editorTab.tracePanelNode);
        refreshActionsPanel();
        refreshPossibleEdgesPanel();
        refreshPropertiesPanel();
        refreshModelPropertiesPanel();
        // Fit the initial content once the viewport has been laid out; later size changes
        // are handled by the listeners above.
        runOnceSized(editorTab.viewport,
                () -> fitZoomToContent(editorTab.viewport, editorTab.panTransform, editorTab.zoomTransform,
                        editorTab.diagramPane, fitMode));
        return editorTab;
    }

    private void onNew() {
        ChoiceDialog<String> dialog = new ChoiceDialog<>("Mealy",
                "Mealy", "Moore", "FA", "IA", "LTS", "Digraph", "Graph");
        dialog.setTitle("New Model");
        dialog.setHeaderText("Choose a model type");
        dialog.setContentText("Model type:");
        Optional<String> choice = dialog.showAndWait();
        choice.ifPresent(typeName -> newModel(modelTypeForNewDialogChoice(typeName)));
    }

    /**
     * Maps the type name chosen in the New Model dialog to its {@link ModelType}; "Mealy"
     * and any unknown name map to {@link ModelType#MEALY}.
     */
    private static ModelType modelTypeForNewDialogChoice(String typeName) {
        switch (typeName) {
            case "Moore": return ModelType.MOORE;
            case "FA":    return ModelType.FA;
            case "IA":    return ModelType.IA;
            case "LTS":   return ModelType.LTS;
            case "Digraph": return ModelType.DIGRAPH;
            case "Graph": return ModelType.GRAPH;
            default:      return ModelType.MEALY;
        }
    }

    /** The editor state of the selected tab in the active group, or {@code null}. */
    private EditorTab activeEditorTab() {
        if (activeGroup == null) {
            return null;
        }
        Tab tab = activeGroup.tabPane.getSelectionModel().getSelectedItem();
        // A placeholder tab has no user data, so the cast yields null for it.
        return tab == null ? null : (EditorTab) tab.getUserData();
    }

    /**
     * Rebinds the diagram references, the panels, the menu items (add node / add edge,
     * undo/redo, Translate, Transform), the edit-mode toggle, and the window title to the
     * newly active tab. A placeholder loading tab carries no {@link EditorTab} user data, so
     * it is handled like having no tab at all.
     */
    private void onActiveTabChanged(Tab tab) {
        EditorTab editorTab = tab == null ? null : (EditorTab) tab.getUserData();
        currentViewModel = editorTab == null ? null : editorTab.viewModel;
        diagramPane = editorTab == null ? null : editorTab.diagramPane;
        viewport = editorTab == null ? null : editorTab.viewport;
        world = editorTab == null ? null : editorTab.world;
        panTransform = editorTab == null ? null : editorTab.panTransform;
        zoomTransform = editorTab == null ? null : editorTab.zoomTransform;

        // The previous tab's flag is unbound first. Otherwise the menu item would stay linked to
        // both tabs, and arming the tool in one would arm it in the other.
        if (boundAddNodeArmed != null) {
            addNodeItem.selectedProperty().unbindBidirectional(boundAddNodeArmed);
            boundAddNodeArmed = null;
        }
        if (boundAddEdgeArmed != null) {
            addEdgeItem.selectedProperty().unbindBidirectional(boundAddEdgeArmed);
            boundAddEdgeArmed = null;
        }

        if (editorTab == null) {
            // A bound property cannot be set, so the binding is removed before disabling.
            undoItem.disableProperty().unbind();
            undoItem.setDisable(true);
            redoItem.disableProperty().unbind();
            redoItem.setDisable(true);
            rebuildTranslateMenu(null);
            transformToLtsItem.setDisable(true);
            transformToLtsMergedItem.setDisable(true);
            // With no EditorTab active, the toggle's listener changes no tab's flag here.
            editModeToggleButton.setSelected(false);
            editModeToggleButton.setDisable(true);
            reparentEditModeToggleButton(null);
            addNodeItem.setSelected(false);
            addEdgeItem.setSelected(false);
            primaryStage.setTitle("StateMachineLib GUI");
            docking.setContent(PanelId.TRACE, buildUnavailablePanel("No model open."));
            refreshActionsPanel();
            refreshPossibleEdgesPanel();
            refreshPropertiesPanel();
            refreshModelPropertiesPanel();
            return;
        }

        // bind replaces any earlier binding, so no unbind is needed on this path.
        undoItem.disableProperty().bind(Bindings.not(editorTab.viewModel.getEditHistory().canUndoProperty()));
        redoItem.disableProperty().bind(Bindings.not(editorTab.viewModel.getEditHistory().canRedoProperty()));
        rebuildTranslateMenu(editorTab);
        transformToLtsItem.setDisable(false);
        transformToLtsMergedItem.setDisable(false);

        // Brings the checkmarks in line after entering or leaving Bi-Trace mode changed the
        // panels' collapsed states.
        resyncPanelVisibleItems();
        // While a compared tab is active, trace navigation happens in the BiTrace panel.
        docking.setContent(PanelId.TRACE, isBiTraceParticipant(editorTab)
                ? buildUnavailablePanel("Trace navigation is driven by the BiTrace panel while Compare is active.")
                : editorTab.tracePanelNode);

        refreshActionsPanel();
        refreshPossibleEdgesPanel();
        refreshPropertiesPanel();
        refreshModelPropertiesPanel();

        // Mirror the active mode's smooth-edges flag into the shared menu item.
        smoothEdgesItem.setSelected(editorTab.smoothEdgesActive.get());

        // Compared tabs cannot enter edit mode while Compare is active.
        editModeToggleButton.setDisable(isBiTraceParticipant(editorTab));
        editModeToggleButton.setSelected(editorTab.editMode.get());
        reparentEditModeToggleButton(editorTab.modelTypeRow);

        boundAddNodeArmed = editorTab.addNodeArmed;
        boundAddEdgeArmed = editorTab.addEdgeArmed;
        addNodeItem.selectedProperty().bindBidirectional(boundAddNodeArmed);
        addEdgeItem.selectedProperty().bindBidirectional(boundAddEdgeArmed);

        String modelTypeName = modelTypeDisplayName(editorTab.viewModel.getModelType());
        primaryStage.setTitle("StateMachineLib GUI — " + modelTypeName + " — " + editorTab.fileLabel);
    }

    /** Brings each panel's View-menu checkmark into line with the panel's collapsed state. */
    private void resyncPanelVisibleItems() {
        actionsVisibleItem.setSelected(!docking.isCollapsed(PanelId.INPUTS));
        possibleEdgesVisibleItem.setSelected(!docking.isCollapsed(PanelId.ENABLED_TRANSITIONS));
        traceVisibleItem.setSelected(!docking.isCollapsed(PanelId.TRACE));
        propertiesVisibleItem.setSelected(!docking.isCollapsed(PanelId.PROPERTIES));
        modelPropertiesVisibleItem.setSelected(!docking.isCollapsed(PanelId.MODEL_PROPERTIES));
        biTraceVisibleItem.setSelected(!docking.isCollapsed(PanelId.BITRACE));
        appLogVisibleItem.setSelected(!docking.isCollapsed(PanelId.APP_LOG));
    }

    /** Moves the single shared edit-mode toggle between the tabs' model-type header rows (JavaFX enforces one parent). */
    private void reparentEditModeToggleButton(HBox targetRow) {
        if (editModeToggleButton.getParent() instanceof Pane) {
            ((Pane) editModeToggleButton.getParent()).getChildren().remove(editModeToggleButton);
        }
        if (targetRow != null) {
            targetRow.getChildren().add(editModeToggleButton);
        }
    }

    /** Prepends an asterisk to a tab's label while the tab's edit history is dirty. */
    private void updateTabText(EditorTab editorTab) {
        boolean dirty = editorTab.viewModel.getEditHistory().dirtyProperty().get();
        editorTab.tab.setText((dirty ? "*" : "") + editorTab.fileLabel);
    }

    /** Closes the tab after the unsaved-changes confirmation. */
    private void closeTab(EditorTab editorTab) {
        if (confirmCloseTab(editorTab)) {
            removeTab(editorTab);
        }
    }

    /**
     * Asks what to do with unsaved changes of a dirty tab: Save (runs the save), Discard, or
     * Cancel. A clean tab needs no confirmation.
     *
     * @return {@code true} when {@code editorTab} can be closed
     */
    private boolean confirmCloseTab(EditorTab editorTab) {
        if (!editorTab.viewModel.getEditHistory().dirtyProperty().get()) {
            return true;
        }
        Alert alert = new Alert(Alert.AlertType.CONFIRMATION,
                "\"" + editorTab.fileLabel + "\" has unsaved changes.");
        alert.setTitle("Unsaved Changes");
        alert.setHeaderText("Save changes before closing this tab?");
        ButtonType saveButton = new ButtonType("Save");
        ButtonType discardButton = new ButtonType("Discard");
        alert.getButtonTypes().setAll(saveButton, discardButton, ButtonType.CANCEL);
        Optional<ButtonType> choice = alert.showAndWait();
        // Closing the dialog without choosing a button counts as Cancel.
        if (!choice.isPresent() || choice.get() == ButtonType.CANCEL) {
            return false;
        }
        // Save allows closing only when the file was really written. A cancelled Save As or a
        // declined invalid save keeps the tab open. Discard closes without saving.
        return (choice.get() != saveButton) || saveEditorTab(editorTab);
    }

    /**
     * Re-reads the active tab's backing file and replaces the tab with the reloaded model at
     * the same position. A tab that was never saved has nothing to reload; a dirty tab asks
     * for confirmation first. The old tab is removed right away and the reload runs in the
     * background via {@link #loadModelAsync}.
     */
    private void onReload() {
        EditorTab active = activeEditorTab();
        if (active == null) {
            return;
        }
        String backingFilePath = active.viewModel.getBackingFilePath();
        if (backingFilePath == null) {
            Alert alert = new Alert(Alert.AlertType.INFORMATION,
                    "\"" + active.fileLabel + "\" hasn't been saved to a file yet, so there's nothing to reload.");
            alert.setTitle("Reload");
            alert.setHeaderText(null);
            alert.showAndWait();
            return;
        }
        if (!confirmReload(active)) {
            return;
        }
        // Type and label are kept, so the reload parses the file as the same model type and shows
        // the same name.
        ModelType modelType = active.viewModel.getModelType();
        String fileLabel = active.fileLabel;
        ObservableList<Tab> tabs = active.group.tabPane.getTabs();
        // Captured before the removal. Math.min below clamps it if the group has fewer tabs by the
        // time the load finishes: index 5 with 3 tabs left appends at position 3.
        int index = tabs.indexOf(active.tab);
        // Removed directly rather than through removeTab, so the group stays even if this was its
        // last tab. The placeholder then takes its place.
        tabs.remove(active.tab);
        // The reloaded tab is added at the end of its group; move it back to the old position.
        loadModelAsync(() -> new ViewModel(backingFilePath, modelType), fileLabel, reloaded -> {
            ObservableList<Tab> currentTabs = reloaded.group.tabPane.getTabs();
            currentTabs.remove(reloaded.tab);
            // The index was taken in the old group. If the reload lands in another group, it is
            // still clamped to that group's size.
            currentTabs.add(Math.min(index, currentTabs.size()), reloaded.tab);
            reloaded.group.tabPane.getSelectionModel().select(reloaded.tab);
        });
    }

    /** Asks before discarding unsaved changes; clean tabs reload without asking. */
    private boolean confirmReload(EditorTab editorTab) {
        if (!editorTab.viewModel.getEditHistory().dirtyProperty().get()) {
            return true;
        }
        Alert alert = new Alert(
                Alert.AlertType.CONFIRMATION,
                "\"" + editorTab.fileLabel + "\" has unsaved changes that will be lost.");
        alert.setTitle("Unsaved Changes");
        alert.setHeaderText("Discard unsaved changes and reload from file?");
        ButtonType reloadButton = new ButtonType("Reload");
        alert.getButtonTypes().setAll(reloadButton, ButtonType.CANCEL);
        Optional<ButtonType> choice = alert.showAndWait();
        return choice.isPresent() && (choice.get() == reloadButton);
    }

    /** All editor tabs of all groups in display order; placeholder loading tabs are skipped. */
    private List<EditorTab> allEditorTabs() {
        List<EditorTab> all = new ArrayList<>();
        for (DocumentGroup group : groups) {
            for (Tab tab : group.tabPane.getTabs()) {
                if (tab.getUserData() instanceof EditorTab) {
                    all.add((EditorTab) tab.getUserData());
                }
            }
        }
        return all;
    }

    /**
     * Runs {@link #confirmCloseTab} against every open tab and reports whether the app is
     * free to exit.
     */
    private boolean confirmCloseAllTabs() {
        for (EditorTab editorTab : allEditorTabs()) {
            // Stops at the first Cancel. A Save chosen for an earlier tab has already been written
            // by then.
            if (!confirmCloseTab(editorTab)) {
                return false;
            }
        }
        return true;
    }

    /** Removes the tab from its group and drops the group if it became empty. */
    private void removeTab(EditorTab editorTab) {
        DocumentGroup group = editorTab.group;
        // Removing the tab fires the tab-list listener, which refreshes split availability before
        // the group may collapse.
        group.tabPane.getTabs().remove(editorTab.tab);
        collapseGroupIfEmpty(group);
    }

    /** Multiplies the current zoom by {@code factor} (e.g. 1.1 for zoom-in, 1/1.1 for zoom-out) around the viewport center. */
    private void zoomBy(double factor) {
        if (viewport == null) {
            return;
        }
        // Anchored on the viewport center, so the center point stays fixed while zooming.
        zoomAroundPoint(factor, viewport.getWidth() / 2.0, viewport.getHeight() / 2.0);
    }

    /**
     * Multiplies zoom by {@code factor} and re-aims the pan translate so
     * the world point under {@code (anchorScreenX, anchorScreenY)} stays
     * at the same viewport pixel.
     *
     * <p>Under [translate, scale], the world coordinate under the
     * screen anchor is [(screenX - tx) / scale]. After re-aiming the
     * translate to [tx' = screenX - worldX * newScale], the same
     * world point is under the same screen anchor.
     */
    private void zoomAroundPoint(double factor, double anchorScreenX, double anchorScreenY) {
        if (panTransform == null || zoomTransform == null) {
            return;
        }
        double oldZoom = zoomTransform.getX();
        // Every zoom change is clamped. Because ZOOM_MIN is above zero, the division by the old
        // zoom above can never divide by zero.
        double newZoom = clamp(oldZoom * factor, ZOOM_MIN, ZOOM_MAX);
        // At a limit the clamped zoom equals the old one. Returning here leaves the pan unchanged
        // and fires no transform listeners.
        if (newZoom == oldZoom) {
            return;
        }
        // This is the world point under the anchor before the zoom changes. Example: with pan 0
        // and zoom 1, anchor x 100 gives world x 100. A factor of 1.1 makes the new zoom 1.1 and
        // the new pan 100 − 100 × 1.1 = −10, so world x 100 is again drawn at screen x 100.
        double anchorWorldX = (anchorScreenX - panTransform.getX()) / oldZoom;
        double anchorWorldY = (anchorScreenY - panTransform.getY()) / oldZoom;
        zoomTransform.setX(newZoom);
        // Y is always set to the same value as X. The pan formulas here and elsewhere read only
        // getX() as the zoom, so the two must stay equal.
        zoomTransform.setY(newZoom);
        panTransform.setX(anchorScreenX - anchorWorldX * newZoom);
        panTransform.setY(anchorScreenY - anchorWorldY * newZoom);
    }

    /** Shifts the diagram by (dx, dy) pixels. Used by scroll-pan and drag-pan. */
    private void panBy(double dx, double dy) {
        if (panTransform == null) {
            return;
        }
        panTransform.setX(panTransform.getX() + dx);
        panTransform.setY(panTransform.getY() + dy);
    }

    private void resetZoom() {
        // A no-op when no editor tab is active, whether nothing is open or a placeholder is
        // selected.
        if (viewport == null || panTransform == null || zoomTransform == null || diagramPane == null) {
            return;
        }
        fitZoomToContent(viewport, panTransform, zoomTransform, diagramPane, fitMode);
    }

    /** Re-fits every tab whose auto-fit is on — run after a fit-mode change. */
    private void refitAutoFitTabs() {
        // Every tab is refitted, not only the active one, so hidden tabs already use the new
        // strategy when selected.
        for (EditorTab editorTab : allEditorTabs()) {
            if (editorTab.autoFitActive.get()) {
                fitZoomToContent(editorTab.viewport, editorTab.panTransform, editorTab.zoomTransform,
                        editorTab.diagramPane, fitMode);
            }
        }
    }

    /**
     * Fits zoom + pan so the diagram's content bounds fit the viewport (minus padding)
     * according to {@code mode}. Resets the zoom to 1 when there is nothing to fit.
     */
    private static void fitZoomToContent(Pane viewport, Translate panTransform,
            Scale zoomTransform, Pane diagramPane, FitMode mode) {
        Bounds content = DiagramView.contentBounds(diagramPane);
        double viewportWidth = viewport.getWidth();
        double viewportHeight = viewport.getHeight();
        // An empty diagram, zero-size content or an unsized viewport resets only the zoom. The pan
        // is left as it was.
        if (content == null || content.getWidth() <= 0.0 || content.getHeight() <= 0.0
            || viewportWidth <= 0.0 || viewportHeight <= 0.0) {
            zoomTransform.setX(1.0);
            zoomTransform.setY(1.0);
            return;
        }
        // Example: an 800×600 viewport with 40 px padding leaves 720×520. Content of 1440×260
        // gives a width ratio of 0.5 and a height ratio of 2.0. BOTH and WIDTH then pick 0.5,
        // HEIGHT picks 2.0. Math.max keeps the padded size at least 1 px when the viewport is
        // narrower than twice the padding (60 − 80 would be negative), so the ratios stay
        // positive.
        double paddedViewportWidth = Math.max(1.0, viewportWidth - 2.0 * DIAGRAM_VIEW_PADDING);
        double paddedViewportHeight = Math.max(1.0, viewportHeight - 2.0 * DIAGRAM_VIEW_PADDING);
        double widthRatio = paddedViewportWidth / content.getWidth();
        double heightRatio = paddedViewportHeight / content.getHeight();
        // The fit strategy picks which dimension dictates the scale; the other may
        // overflow the padded viewport.
        double fit;
        switch (mode){
            case WIDTH:  fit= widthRatio;  break;
            case HEIGHT: fit = heightRatio;break;
            case BOTH:
            default:     fit = Math.min(widthRatio, heightRatio);
        }
        // The fit is clamped like a manual zoom. Huge diagrams can shrink almost without limit,
        // but small ones grow to at most 4×.
        double zoom = clamp(fit, ZOOM_MIN, ZOOM_MAX);
        zoomTransform.setX(zoom);
        zoomTransform.setY(zoom);
        // The content's left edge sits at the padding; vertically the content is centered.
        double contentCenterY = content.getMinY() + content.getHeight() / 2.0;
        // Continuing the example with content minX 100 and zoom 0.5: pan x = 40 − 50 = −10, so the
        // left edge lands at screen x 40. A content center y of 300 in a 600 px viewport gives pan
        // y = 300 − 150 = 150.
        panTransform.setX(DIAGRAM_VIEW_PADDING - content.getMinX() * zoom);
        panTransform.setY((viewportHeight / 2.0) - contentCenterY * zoom);
    }

    /** Builds a gray placeholder label shown in a panel that has no content. */
    private static Node buildUnavailablePanel(String message) {
        Label label = new Label(message);
        label.setStyle("-fx-text-fill: gray;");
        label.setPadding(new Insets(10));
        label.setWrapText(true);
        return label;
    }

    /** Rebuilds the actions panel for the active tab. */
    private void refreshActionsPanel() {
        EditorTab active = activeEditorTab();
        if (active == null) {
            docking.setContent(PanelId.INPUTS, buildUnavailablePanel("No model open."));
            return;
        }
        // Panels are rebuilt, not updated; every refresh creates a new node for the active tab.
        Node actionsPanelNode = ActionsPanel.build(
                active.viewModel,
                this::onStepInput,
                this::onStepOutput,
                hideDisabledActionsEnabled);
        docking.setContent(PanelId.INPUTS, actionsPanelNode);
    }

    /** Rebuilds the possible-edges panel for the active tab. */
    private void refreshPossibleEdgesPanel() {
        EditorTab active = activeEditorTab();
        if (active == null) {
            docking.setContent(PanelId.ENABLED_TRANSITIONS, buildUnavailablePanel("No model open."));
            return;
        }
        // A click steps like a click on the edge in the diagram, so in Bi-Trace mode both sides step.
        Node possibleEdgesPanelNode = PossibleEdgesPanel.build(active.viewModel, viewTransition -> onTransitionClicked(active, viewTransition));
        docking.setContent(PanelId.ENABLED_TRANSITIONS, possibleEdgesPanelNode);
    }

    /** Rebuilds the properties panel for the active tab's current selection. */
    private void refreshPropertiesPanel() {
        EditorTab active = activeEditorTab();
        if (active == null) {
            docking.setContent(PanelId.PROPERTIES, buildUnavailablePanel("No model open."));
            return;
        }
        Node propertiesPanelNode = PropertiesPanel.build(
                active.viewModel.getModelType(),
                active.selectedLocation,
                active.selectedLocationLabelCommitter,
                active.selectedLocationShapeCommitter,
                active.selectedLocationAcceptingCommitter,
                active.selectedTransition,
                active.selectedTransitionLabelCommitter,
                active.selectedTransitionGroup,
                active.editMode.get());
        docking.setContent(PanelId.PROPERTIES, propertiesPanelNode);
    }

    /** Rebuilds the model-properties panel for the active tab; changing a declared property rebuilds it again. */
    private void refreshModelPropertiesPanel() {
        EditorTab active = activeEditorTab();
        if (active == null) {
            docking.setContent(PanelId.MODEL_PROPERTIES, buildUnavailablePanel("No model open."));
            return;
        }
        Node modelPropertiesPanelNode = ModelPropertiesPanel.build(
                active.viewModel.getModelType(),
                active.viewModel.getModelAnalysis(),
                active.viewModel.getModelSpecification(),
                (property, isDeclared) -> {
                    // Captures the tab that was active when the panel was built, so a change goes
                    // to the model the panel shows.
                    active.viewModel.setDeclaredProperty(property, isDeclared);
                    refreshModelPropertiesPanel();
                });
        docking.setContent(PanelId.MODEL_PROPERTIES, modelPropertiesPanelNode);
    }

    /** True while {@code editorTab} is one of the two compared tabs of the
     *  active compare session. */
    private boolean isBiTraceParticipant(EditorTab editorTab) {
        // Identity comparison: only these two EditorTab instances count as compared.
        return biTraceModeActive.get()
                && editorTab != null
                && (editorTab == biTraceLeftTab || editorTab == biTraceRightTab);
    }

    private void onStepInput(InputAction input) {
        // The actions panel is built only for an active editor tab, so currentViewModel is set
        // when the step is not routed to the controller.
        if (isBiTraceParticipant(activeEditorTab())) {
            // In Bi-Trace mode the controller drives both compared models.
            biTraceController.selectInput(input);
        } else {
            currentViewModel.stepInput(input);
        }
        refreshAfterSimulationChange();
    }

    private void onStepOutput(OutputAction output) {
        // In Bi-Trace mode outputs also go through the controller's selectInput.
        if (isBiTraceParticipant(activeEditorTab())) {
            biTraceController.selectInput(output);
        } else {
            currentViewModel.stepOutput(output);
        }
        refreshAfterSimulationChange();
    }

    /**
     * Common post-step housekeeping: rebuild the actions and possible-edges panels and, when
     * auto-scroll is on, bring the current location into view.
     */
    private void refreshAfterSimulationChange() {
        refreshActionsPanel();
        refreshPossibleEdgesPanel();
        scrollToCurrentLocationIfNeeded();
    }

    /**
     * Handles a click on a diagram edge. For a compared tab in Bi-Trace mode the edge's input
     * action (or else its output action) is passed to the compare controller; otherwise the
     * transition is stepped directly.
     */
    private void onTransitionClicked(EditorTab editorTab, ViewTransition viewTransition) {
        if (isBiTraceParticipant(editorTab)) {
            // An input action is preferred. An edge without one passes its output action, and an
            // edge with neither does nothing in Bi-Trace mode.
            Optional<InputAction> inputAction = editorTab.viewModel.getInputActionFor(viewTransition);
            if (inputAction.isPresent()) {
                biTraceController.selectInput(inputAction.get());
                refreshAfterSimulationChange();
            } else {
                editorTab.viewModel.getOutputActionFor(viewTransition)
                        .ifPresent(output -> {
                            biTraceController.selectInput(output);
                            refreshAfterSimulationChange();
                        });
            }
            return;
        }
        onStepTransition(viewTransition);
    }

    /** Steps the active model along {@code viewTransition} and refreshes the dependent panels. */
    private void onStepTransition(ViewTransition viewTransition) {
        currentViewModel.stepTransition(viewTransition);
        refreshAfterSimulationChange();
    }

    private void onReset() {
        if (currentViewModel == null) {
            return;
        }
        if (isBiTraceParticipant(activeEditorTab())) {
            // In Bi-Trace mode both compared models are reset through the controller, so they stay
            // in step.
            biTraceController.reset();
        } else {
            currentViewModel.reset();
        }
        refreshAfterSimulationChange();
    }

    /**
     * Compare entry: opens the model picker over the two document groups
     * and starts Bi-Trace mode for the chosen pair. A model that is not
     * open yet can be browsed and loaded into its group from the picker.
     *
     * @see #enterBiTraceMode(EditorTab, EditorTab, ModelDiff)
     */
    private void onComparePressed() {
        // Compare is enabled only while split, so both groups exist here.
        DocumentGroup leftGroup = groups.get(0);
        DocumentGroup rightGroup = groups.get(1);
        Optional<CompareDialog.Selection> selection = CompareDialog.show(
                primaryStage,
                leftGroup.tabPane.getTabs(),
                rightGroup.tabPane.getTabs(),
                leftGroup.tabPane.getSelectionModel().getSelectedItem(),
                rightGroup.tabPane.getSelectionModel().getSelectedItem(),
                tab -> ((EditorTab) tab.getUserData()).viewModel,
                () -> browseAndLoadInto(leftGroup),
                () -> browseAndLoadInto(rightGroup));
        if (!selection.isPresent()) {
            return;
        }
        EditorTab left = (EditorTab) selection.get().left.getUserData();
        EditorTab right = (EditorTab) selection.get().right.getUserData();

        ModelDiff diff = left.viewModel.compareWith(right.viewModel);
        if (diff.isEqual()) {
            new Alert(Alert.AlertType.INFORMATION,
                    "These models are equivalent — no distinguishing trace exists.").showAndWait();
            return;
        }
        enterBiTraceMode(left, right, diff);
    }

    /**
     * Browses for a model file, loads it into {@code group}, and returns the
     * opened tab; {@code Optional.empty()} is returned when the dialog is
     * cancelled or the load fails.
     */
    private Optional<Tab> browseAndLoadInto(DocumentGroup group) {
        FileChooser chooser = new FileChooser();
        chooser.setTitle("Open Model File");
        addOpenableModelExtensionFilters(chooser);
        File file = chooser.showOpenDialog(primaryStage);
        if (file == null) {
            return Optional.empty();
        }
        // loadModel opens into the active group; the previous one is restored if the load fails.
        DocumentGroup previouslyActive = activeGroup;
        // Made active so the synchronous loadModel places the tab in the chosen group. On success
        // that group stays active.
        setActiveGroup(group);
        try {
            loadModel(file.getAbsolutePath());
        } catch (DotParseException | DotNotFoundException | XDotParseException e) {
            // Only these parse failures are reported here; other exceptions reach the caller.
            showLoadFailure(e);
            setActiveGroup(previouslyActive);
            return Optional.empty();
        }
        // loadModel selects the opened tab, so the active tab is exactly it.
        return Optional.ofNullable(activeEditorTab()).map(tab -> tab.tab);
    }

    /**
     * Starts the Bi-Trace simulation for two models known to differ: both
     * tabs are reset, the controller replays the common actions and the
     * discriminating action, and the BiTrace panel is shown maximized while
     * the other panels are collapsed. Entering while a previous session is
     * active exits that session first.
     */
    private void enterBiTraceMode(EditorTab left, EditorTab right, ModelDiff diff) {
        if (biTraceModeActive.get()) {
            exitBiTraceMode();
        }
        // Select both compared tabs, the left one last.
        right.group.tabPane.getSelectionModel().select(right.tab);
        left.group.tabPane.getSelectionModel().select(left.tab);
        // Every compare starts from the initial states.
        left.viewModel.reset();
        right.viewModel.reset();
        // Created after both resets, so the controller starts from the initial states.
        biTraceController = new BiTraceController(left.viewModel, right.viewModel);
        // Replay the distinguishing trace: the common prefix, then the discriminating action.
        for (BaseActionType action : diff.getCommonActions()) {
            biTraceController.selectInput(action);
        }
        BaseActionType discriminatingAction = diff.getDiscriminatingAction();
        if (discriminatingAction != null) {
            biTraceController.selectInput(discriminatingAction);
        }
        // The pair is stored before biTraceModeActive turns true, because refreshSplitActionState
        // dereferences both tabs whenever the mode is active.
        biTraceLeftTab = left;
        biTraceRightTab = right;
        biTraceModeActive.set(true);
        docking.setContent(PanelId.BITRACE, BiTracePanel.build(biTraceController, primaryStage,
                this::refreshAfterSimulationChange));
        // Remember the other panels' collapsed states for exitBiTraceMode, then collapse them.
        preCompareCollapsedState.clear();
        for (PanelId id : PanelId.values()) {
            if (id != PanelId.BITRACE) {
                // Recorded before collapsing, so exitBiTraceMode can restore each panel.
                preCompareCollapsedState.put(id, docking.isCollapsed(id));
                docking.setCollapsed(id, true);
            }
        }
        // Expanded and maximized after the others are collapsed, so the BiTrace panel fills the
        // dock.
        docking.setCollapsed(PanelId.BITRACE, false);
        docking.setMaximized(PanelId.BITRACE, true);
        // Called after the mode is active. The left tab's TRACE panel therefore shows the BiTrace
        // notice and its edit-mode toggle is disabled.
        onActiveTabChanged(left.tab);
        refreshAfterSimulationChange();
    }

    /** Leaves the compare session: the BiTrace panel is cleared and collapsed, the other panels' states are restored, and the panels rebind to the active group's selected tab. No-op when no session is active. */
    private void exitBiTraceMode() {
        // Makes repeated calls harmless, since nothing was recorded to restore.
        if (!biTraceModeActive.get()) {
            return;
        }
        // The BiTrace panel is cleared, restored to normal size and collapsed before the other
        // panels are restored.
        docking.setContent(PanelId.BITRACE, BiTracePanel.buildInactive());
        docking.setMaximized(PanelId.BITRACE, false);
        docking.setCollapsed(PanelId.BITRACE, true);
        // Restores exactly the states recorded on entry. Collapse changes the user made to these
        // panels during the session are overwritten.
        for (Map.Entry<PanelId, Boolean> entry : preCompareCollapsedState.entrySet()) {
            docking.setCollapsed(entry.getKey(), entry.getValue());
        }
        preCompareCollapsedState.clear();
        biTraceLeftTab = null;
        biTraceRightTab = null;
        biTraceController = null;
        // Turned off before the panels rebind below, so the compared tabs get back their own TRACE
        // panels and the edit-mode toggle.
        biTraceModeActive.set(false);
        if (activeGroup != null) {
            onActiveTabChanged(activeGroup.tabPane.getSelectionModel().getSelectedItem());
        }
    }

    /**
     * Reacts to a flip of the tab's {@link EditorTab#editMode}: entering edit mode stops the
     * simulation; leaving it disarms the add tools, resets the model for simulation and
     * validates silently. The tab's selection is cleared in both cases.
     */
    private void onEditModeChanged(EditorTab editorTab, boolean editMode) {
        if (editMode) {
            editorTab.viewModel.stopSimulationForModeSwitch();
            AppLog.log("Entered Edit Mode (" + editorTab.fileLabel + ")");
        } else {
            // Drop any armed Add Node / Add Edge tool.
            editorTab.addNodeArmed.set(false);
            editorTab.addEdgeArmed.set(false);

            editorTab.viewModel.resetForModeSwitch();
            AppLog.log("Exited Edit Mode (" + editorTab.fileLabel + ")");

            // Validation on exit runs without a dialog.
            runValidate(false);
        }

        // Cleared on both mode changes, so the properties panel never shows a selection or commit
        // callback from the previous mode.
        editorTab.selectedLocation = null;
        editorTab.selectedLocationLabelCommitter = null;
        editorTab.selectedLocationShapeCommitter = null;
        editorTab.selectedLocationAcceptingCommitter = null;
        editorTab.selectedTransition = null;
        editorTab.selectedTransitionLabelCommitter = null;
        editorTab.selectedTransitionGroup = null;

        // Refresh the panels and mirror the new mode's smooth-edges flag when this tab is active.
        if (editorTab == activeEditorTab()) {
            // Only the active tab's panels are on screen; an inactive tab's mode change touches
            // nothing shared.
            refreshActionsPanel();
            refreshPossibleEdgesPanel();
            refreshPropertiesPanel();
            refreshModelPropertiesPanel();
            scrollToCurrentLocationIfNeeded();
            smoothEdgesItem.setSelected(editorTab.smoothEdgesActive.get());
        }
    }

    /**
     * When auto-scroll is enabled and the current location is not fully visible, pans the
     * diagram so that the location is centered in the viewport (keeping the zoom).
     */
    private void scrollToCurrentLocationIfNeeded() {
        if (!autoScrollItem.isSelected() || currentViewModel == null
                || viewport == null || panTransform == null || zoomTransform == null) {
            return;
        }
        ViewLocation viewLocation = currentViewModel.getViewLocationsById().get(currentViewModel.getCurrentLocationId());
        if (viewLocation == null) {
            return;
        }
        double zoom = zoomTransform.getX();
        double locationScreenX = viewLocation.xProperty().get() * zoom + panTransform.getX();
        double locationScreenY = viewLocation.yProperty().get() * zoom + panTransform.getY();
        // Leave the pan untouched while the location is wholly on-screen.
        double radius = 20.0 * zoom;
        double viewportWidth = viewport.getWidth();
        double viewportHeight = viewport.getHeight();
        boolean alreadyVisible = (locationScreenX - radius >= 0.0) && (locationScreenX + radius <= viewportWidth)
                && (locationScreenY - radius >= 0.0) && (locationScreenY + radius <= viewportHeight);
        // A location counts as a 20-world-unit radius around its center. Example: at zoom 2 that
        // is 40 px, so a location at screen x 790 in an 800 px viewport reaches 830 and is
        // recentered with pan x = 400 − world x × 2.
        if (alreadyVisible) {
            return;
        }
        panTransform.setX((viewportWidth / 2.0) - viewLocation.xProperty().get() * zoom);
        panTransform.setY((viewportHeight / 2.0) - viewLocation.yProperty().get() * zoom);
    }

    private static double clamp(double value, double min, double max) {
        // With the zoom range [1e-6, 4], a value of 5 gives 4 and a value of 0 gives 1e-6.
        return Math.max(min, Math.min(max, value));
    }

    private static String modelTypeDisplayName(ModelType modelType) {
        switch (modelType) {
            case MEALY:   return "Mealy";
            case MOORE:   return "Moore";
            case FA:      return "FA";
            case IA:      return "IA";
            case LTS:     return "LTS";
            case DIGRAPH: return "Digraph";
            case GRAPH:   return "Graph";
            default: throw new IllegalStateException("Unhandled model type: " + modelType);
        }
    }

    /** Undoes the last edit of the active model. */
    private void onUndo() {
        if (currentViewModel == null) {
            return;
        }
        currentViewModel.getEditHistory().undo();
        refreshPropertiesPanel();
        refreshModelPropertiesPanel();
    }

    /** Re-applies the most recently undone edit of the active model. */
    private void onRedo() {
        if (currentViewModel == null) {
            return;
        }
        currentViewModel.getEditHistory().redo();
        refreshPropertiesPanel();
        refreshModelPropertiesPanel();
    }

    /** Validates the active model and reports the outcome in a dialog. */
    private void onValidate() {
        runValidate(true);
    }

    /**
     * Validates the active model. On success the simulation panels are refreshed.
     * {@code showDialog} distinguishes a manual Validate click (always reports the outcome in
     * a dialog) from the silent run on leaving edit mode.
     */
    private void runValidate(boolean showDialog) {
        if (currentViewModel == null) {
            return;
        }
        ValidationResult result = currentViewModel.validate();
        // Only a valid model refreshes the simulation panels; a failed silent run leaves them as
        // they were.
        if (result.isSuccess()){
            refreshActionsPanel();
            refreshPossibleEdgesPanel();
            scrollToCurrentLocationIfNeeded();
            if (showDialog) {
                Alert alert = new Alert(Alert.AlertType.INFORMATION, "No problems found.");
                alert.setTitle("Validate");
                alert.setHeaderText("Model is valid");
                alert.showAndWait();
            }
        } else if (showDialog) {
            Alert alert = new Alert(Alert.AlertType.ERROR, String.join("\n", result.getProblems()));
            alert.setTitle("Validate");
            alert.setHeaderText(result.getProblems().size() + " problem(s) found");
            alert.showAndWait();
        }
    }

    /**
     * Translation targets offered in the Translate menu for {@code sourceType}: Mealy to
     * Moore, IA or FA; Moore to Mealy; FA to Moore. Other types have no targets.
     */
    private static List<String> translateTargetChoicesFor(ModelType sourceType) {
        switch (sourceType) {
            case MEALY: return Arrays.asList("Moore", "IA", "FA");
            case MOORE: return Collections.singletonList("Mealy");
            case FA:    return Collections.singletonList("Moore");
            default:    return Collections.emptyList();
        }
    }

    /** Rebuilds the Translate menu with the targets valid for the tab's model type (empty and disabled when there are none or no tab). */
    private void rebuildTranslateMenu(EditorTab editorTab) {
        List<String> targets = editorTab == null ? Collections.emptyList()
                : translateTargetChoicesFor(editorTab.viewModel.getModelType());
        // Each item looks up the active tab when clicked, not the tab the menu was built for.
        translateMenu.getItems().clear();
        for (String target : targets) {
            MenuItem item = new MenuItem("to " + target);
            item.setOnAction(e -> {
                EditorTab active = activeEditorTab();
                if (active != null) {
                    translateActiveTab(active, target);
                }
            });
            translateMenu.getItems().add(item);
        }
        // Also disabled when no editor tab is active, since the target list is then empty.
        translateMenu.setDisable(targets.isEmpty());
    }

    /**
     * Translates the tab's model into {@code targetChoice} ("Moore" / "Mealy" / "FA" / "IA")
     * and opens the result as a new, permanently dirty tab without a backing file. The source
     * is first exported (with validation) into a temporary directory, converted there by
     * {@link #translateFile}, and the result is loaded back; the temporary directory is
     * deleted afterwards.
     */
    private void translateActiveTab(EditorTab source, String targetChoice) {
        Path tempDir;
        try {
            // A fresh directory per translation keeps the file names from colliding and lets the
            // whole directory be deleted afterwards.
            tempDir = Files.createTempDirectory("stm-translate");
        } catch (IOException e) {
            showTranslateFailure("could not create a temporary directory: " + e.getMessage());
            return;
        }
        try {
            String baseName = baseNameWithoutExtension(source.fileLabel);
            String extension = extensionOf(source.fileLabel);
            // Example: "door.dot" translated to Moore becomes "door.moore.dot". A label without a
            // dot, such as "Untitled", becomes "Untitled.moore.dot".
            String translatedFileLabel = baseName + "." + translateTargetTypeSuffix(targetChoice) + "." + extension;
            // The exported copy keeps the source's base name and extension inside the temporary
            // directory.
            Path sourcePath = tempDir.resolve(baseName + "." + extension);

            ValidationResult validation = source.viewModel.exportValidatedCopy(sourcePath.toString());
            if (!validation.isSuccess()) {
                Alert alert = new Alert(Alert.AlertType.ERROR, String.join("\n", validation.getProblems()));
                alert.setTitle("Translate");
                alert.setHeaderText(validation.getProblems().size() + " problem(s) found — not translated");
                alert.showAndWait();
                // This return still runs the finally block, so the temporary directory is removed
                // on every path.
                return;
            }

            Path targetPath = tempDir.resolve(translatedFileLabel);
            // Exceptions from the conversion are not caught here; the finally block still deletes
            // the directory.
            translateFile(source.viewModel.getModelType(), sourcePath.toString(), targetChoice, targetPath.toString());
            ViewModel translated;
            try {
                translated = new ViewModel(targetPath.toString(), ModelType.valueOf(targetChoice.toUpperCase()));
            } catch (DotParseException | DotNotFoundException | XDotParseException e) {
                showLoadFailure(e);
                return;
            }
            // Detach from the temporary file and keep the tab dirty until it is saved.
            translated.forgetBackingFilePath();
            translated.getEditHistory().markDirtyPermanently();
            openEditorTab(translated, translatedFileLabel);
        } finally {
            deleteRecursively(tempDir);
        }
    }

    /** Transform → to LTS: converts the active tab's model to an LTS and opens it in a new tab. */
    private void onTransformToLts() {
        EditorTab active = activeEditorTab();
        if (active == null) {
            return;
        }
        transformActiveTabToLts(active, false);
    }

    /** Transform → to LTS (merged multi edges): like {@link #onTransformToLts()}, but each group of parallel transitions becomes one transition whose action lists the merged labels, one per line. */
    private void onTransformToLtsMerged() {
        EditorTab active = activeEditorTab();
        if (active == null) {
            return;
        }
        transformActiveTabToLts(active, true);
    }

    /**
     * Shared transform-to-LTS body. Builds an LTS presentation model from the source's view
     * model: every location keeps its id and gets its formatted label as descriptor, and every
     * transition gets its formatted label as action. With {@code mergeMultiEdges}, each group
     * returned by {@link ViewModel#groupTransitionsForMultiline} becomes one transition
     * carrying the newline-joined labels of the group. The start location is carried over.
     */
    private void transformActiveTabToLts(EditorTab source, boolean mergeMultiEdges) {
        ViewModel sourceModel = source.viewModel;
        ModelType sourceType = sourceModel.getModelType();
        MultiDiGraphModel.ImmutableBuilder builder = new MultiDiGraphModel.ImmutableBuilder();

        Map<String, GraphLocation> ltsLocationsById = buildLtsLocations(sourceModel, sourceType, builder);

        List<DiGraphTransition> sourceTransitions = new ArrayList<>();
        for (ViewTransition viewTransition : sourceModel.getViewTransitions()) {
            sourceTransitions.add(viewTransition.getTransition());
        }

        // An empty set when not merging, so the membership test below skips nothing.
        Set<DiGraphTransition> mergedAway = Collections.emptySet();
        if (mergeMultiEdges) {
            // Each group becomes one transition over its first member's endpoints; its members
            // are skipped by the loop below.
            mergedAway = new HashSet<>();
            // Every member of a group is marked, including the first. The loop below then adds
            // none of them individually.
            for (List<DiGraphTransition> multiEdgeGroup : ViewModel.groupTransitionsForMultiline(sourceTransitions).values()) {
                mergedAway.addAll(multiEdgeGroup);
                // A null label becomes an empty line. Example: labels "a", null and "b" give
                // "a\n\nb".
                String mergedAction = multiEdgeGroup.stream()
                        .map(transition -> ViewLabelFormatter.format(sourceType, transition))
                        .map(label -> label == null ? "" : label)
                        .collect(Collectors.joining("\n"));
                // The merged transition uses the first member's source and destination.
                addLtsTransition(builder, ltsLocationsById, multiEdgeGroup.get(0), mergedAction);
            }
        }

        for (DiGraphTransition transition : sourceTransitions) {
            if (mergedAway.contains(transition)) {
                continue;
            }
            addLtsTransition(builder, ltsLocationsById, transition,
                    ViewLabelFormatter.format(sourceType, transition));
        }

        // Only a location that exists in the LTS can become its start.
        String startLocationId = sourceModel.getStartLocationId();
        if (startLocationId != null && ltsLocationsById.containsKey(startLocationId)) {
            builder.setStartLocation(ltsLocationsById.get(startLocationId));
        }

        // The suffix ends up in the new tab's name, e.g. "door.lts-merged.dot".
        openTransformedLtsTab(source, builder.build(), mergeMultiEdges ? "lts-merged" : "lts");
    }

    /**
     * Adds one LTS location per source location, with the same id and its formatted label
     * (if any) as "descriptor" attribute, and returns the id → LTS location map.
     */
    private static Map<String, GraphLocation> buildLtsLocations(
            ViewModel sourceModel, ModelType sourceType, MultiDiGraphModel.ImmutableBuilder builder) {
        Map<String, GraphLocation> ltsLocationsById = new HashMap<>();
        for (ViewLocation viewLocation : sourceModel.getViewLocationsById().values()) {
            GraphLocation location = viewLocation.getLocation();
            String descriptor = ViewLabelFormatter.formatLocationLabel(sourceType, location);
            Map<String, String> attributes = new HashMap<>();
            // A location without a formatted label gets no "descriptor" attribute at all.
            if (descriptor != null) {
                attributes.put("descriptor", descriptor);
            }
            // Keeps the source location's id, so the start-location and endpoint lookups by id
            // find it.
            GraphLocation ltsLocation = new GraphLocation(location.getId(), attributes);
            ltsLocationsById.put(location.getId(), ltsLocation);
            builder.addLocation(ltsLocation);
        }
        return ltsLocationsById;
    }

    /** Adds one transition between the LTS counterparts of {@code sourceTransition}'s endpoints, carrying {@code action} under the "action" key (omitted when empty). */
    private static void addLtsTransition(
            MultiDiGraphModel.ImmutableBuilder builder, Map<String, GraphLocation> ltsLocationsById,
            DiGraphTransition sourceTransition, String action) {
        Map<String, String> attributes = new HashMap<>();
        // A null or empty action leaves the attribute out.
        if (action != null && !action.isEmpty()) {
            attributes.put("action", action);
        }
        // Endpoints are looked up by id in the map from buildLtsLocations, so the new transition
        // joins the new LTS locations, not the source ones.
        GraphLocation ltsSource = ltsLocationsById.get(sourceTransition.getSource().getId());
        GraphLocation ltsDestination = ltsLocationsById.get(sourceTransition.getDestination().getId());
        builder.addTransition(new DiGraphTransition(ltsSource, ltsDestination, attributes));
    }

    /**
     * Renders the LTS presentation model to a temporary file, loads it back as an LTS
     * {@link ViewModel}, and opens it as a new, permanently dirty tab without a backing file.
     */
    private void openTransformedLtsTab(EditorTab source, MultiDiGraphModel ltsPresentationModel, String typeSuffix) {
        Path tempDir;
        try {
            tempDir = Files.createTempDirectory("stm-to-lts");
        } catch (IOException e) {
            showTranslateFailure("could not create a temporary directory: " + e.getMessage());
            return;
        }
        try {
            String baseName = baseNameWithoutExtension(source.fileLabel);
            String extension = extensionOf(source.fileLabel);
            String targetFileLabel = baseName + "." + typeSuffix + "." + extension;
            Path targetPath = tempDir.resolve(targetFileLabel);
            Export.renderFromPresentationModel(ltsPresentationModel, targetPath.toString());
            ViewModel transformed;
            try {
                // Forced to LTS, since the rendered file holds an LTS.
                transformed = new ViewModel(targetPath.toString(), ModelType.LTS);
            } catch (DotParseException | DotNotFoundException | XDotParseException e) {
                showLoadFailure(e);
                return;
            }
            // Detach from the temporary file and keep the tab dirty until it is saved.
            transformed.forgetBackingFilePath();
            transformed.getEditHistory().markDirtyPermanently();
            openEditorTab(transformed, targetFileLabel);
        } finally {
            deleteRecursively(tempDir);
        }
    }

    private static String baseNameWithoutExtension(String fileLabel) {
        int lastDot = fileLabel.lastIndexOf('.');
        // "a.b.dot" gives "a.b"; a label without a dot is returned unchanged.
        return lastDot < 0 ? fileLabel : fileLabel.substring(0, lastDot);
    }

    private static String extensionOf(String fileLabel) {
        int lastDot = fileLabel.lastIndexOf('.');
        // "a.b.dot" gives "dot"; without a dot the extension falls back to "dot".
        return lastDot < 0 ? "dot" : fileLabel.substring(lastDot + 1);
    }

    /** File-name suffix marking a translation result's target type. */
    private static String translateTargetTypeSuffix(String targetChoice) {
        switch (targetChoice) {
            case "Moore": return "moore";
            case "Mealy": return "mealy";
            case "FA":    return "fa";
            case "IA":    return "ia";
            default: throw new IllegalStateException("Unhandled translate target: " + targetChoice);
        }
    }

    /**
     * Reads the model at {@code sourcePath} as {@code sourceType}, converts it to
     * {@code targetChoice} and writes the result to {@code targetPath}.
     */
    private static void translateFile(ModelType sourceType, String sourcePath, String targetChoice, String targetPath) {
        switch (sourceType) {
            case MEALY: {
                MealyNonDetModel mealyModel = Import.MealyNonDetModelFrom(sourcePath);
                switch (targetChoice) {
                    case "Moore": {
                        MooreNonDetModel moore = Conversion.Mealy2MooreNonDetModel(mealyModel);
                        statemachine.model.fsm.moore.file.Export.dot(moore, targetPath);
                        return;
                    }
                    case "IA": {
                        IaNonDetModel ia = Conversion.Mealy2IaNonDetModel(mealyModel);
                        statemachine.model.fsm.ia.file.Export.toFile(ia, targetPath);
                        return;
                    }
                    case "FA": {
                        NfaModel fa = Conversion.Mealy2FaModel(mealyModel);
                        statemachine.model.fsm.fa.file.Export.dot(fa, targetPath);
                        return;
                    }
                    default: throw new IllegalStateException("Unhandled translate target: " + targetChoice);
                }
            }
            case MOORE: {
                MooreNonDetModel pureMoore = statemachine.model.fsm.moore.file.Import.MooreNonDetModelFrom(sourcePath);
                MealyNonDetModel mealy = statemachine.model.fsm.moore.conversion.Conversion.Moore2MealyNonDetModel(pureMoore);
                statemachine.model.fsm.mealy.file.Export.toFile(mealy, targetPath);
                return;
            }
            case FA: {
                NfaModel fa = statemachine.model.fsm.fa.file.Import.dot2NfaModel(sourcePath);
                MooreNonDetModel moore = statemachine.model.fsm.fa.conversion.Conversion.Fa2MooreNonDetModel(fa);
                statemachine.model.fsm.moore.file.Export.dot(moore, targetPath);
                return;
            }
            default: throw new IllegalStateException("Unhandled translate source: " + sourceType);
        }
    }

    private void showTranslateFailure(String message) {
        Alert alert = new Alert(Alert.AlertType.ERROR, message);
        alert.setTitle("Translate");
        alert.setHeaderText("Translation failed");
        alert.showAndWait();
    }

    /** Best-effort recursive delete of a temporary directory; failures are ignored. */
    private static void deleteRecursively(Path dir) {
        try (Stream<Path> paths = Files.walk(dir)) {
            // Reverse order lists children before their directories, so each directory is already
            // empty when it is deleted.
            paths.sorted(Comparator.reverseOrder()).forEach(path -> {
                try {
                    Files.delete(path);
                } catch (IOException ignored) {
                    // Best-effort cleanup.
                }
            });
        } catch (IOException ignored) {
            // Nothing to clean when the directory could not even be opened.
        }
    }

    /** Save: writes the active tab back to its backing file via {@link #saveEditorTab}, falling back to Save As when the tab has no backing path. */
    private void onSave() {
        EditorTab active = activeEditorTab();
        if (active != null) {
            saveEditorTab(active);
        }
    }

    /** Save As: prompts for a target file in the given format, then saves through {@link #doSave}. */
    private void onSaveAs(String formatLabel, String extension) {
        EditorTab active = activeEditorTab();
        if (active != null) {
            saveEditorTabAs(active, formatLabel, extension);
        }
    }

    /**
     * Saves the tab to its backing file, or asks for a DOT file when it has none.
     *
     * @return whether the tab was saved
     */
    private boolean saveEditorTab(EditorTab editorTab) {
        String backingFilePath = editorTab.viewModel.getBackingFilePath();
        if (backingFilePath == null) {
            // A tab that was never saved goes through Save As, which defaults to DOT.
            return saveEditorTabAs(editorTab);
        }
        return doSave(editorTab, backingFilePath);
    }

    /** Save As in DOT format. */
    private boolean saveEditorTabAs(EditorTab editorTab) {
        return saveEditorTabAs(editorTab, "DOT", "dot");
    }

    private boolean saveEditorTabAs(EditorTab editorTab, String formatLabel, String extension) {
        FileChooser chooser = new FileChooser();
        chooser.setTitle("Save " + formatLabel + " file");
        chooser.getExtensionFilters().add(
                new FileChooser.ExtensionFilter(formatLabel + " files", "*." + extension));
        // Default the chooser's file-name field to the tab label with the new extension.
        String baseName = editorTab.fileLabel.contains(".")
                ? editorTab.fileLabel.substring(0, editorTab.fileLabel.lastIndexOf('.'))
                : editorTab.fileLabel;
        chooser.setInitialFileName(baseName + "." + extension);

        File file = chooser.showSaveDialog(primaryStage);
        if (file == null) {
            return false;
        }
        return doSave(editorTab, file.getAbsolutePath());
    }

    /**
     * Writes the tab's model to {@code filepath}. When validation reports problems, the user
     * can save anyway or cancel.
     *
     * @return whether the file was written
     */
    private boolean doSave(EditorTab editorTab, String filepath) {
        ValidationResult result = editorTab.viewModel.writeToFile(filepath);
        if (!result.isSuccess()) {
            Alert alert = new Alert(Alert.AlertType.ERROR, String.join("\n", result.getProblems()));
            alert.setTitle("Save");
            alert.setHeaderText(result.getProblems().size() + " problem(s) found — not saved");
            ButtonType saveAnywayButton = new ButtonType("Save Anyway");
            alert.getButtonTypes().setAll(saveAnywayButton, ButtonType.OK);
            Optional<ButtonType> choice = alert.showAndWait();
            // "OK" and closing the dialog both mean nothing is saved.
            if (!choice.isPresent() || choice.get() != saveAnywayButton) {
                return false;
            }
            editorTab.viewModel.forceWriteToFile(filepath);
        }
        // The tab takes the written file's name, so Save As renames it, e.g. to "door.mmd".
        editorTab.fileLabel = new File(filepath).getName();
        updateTabText(editorTab);
        // The title and simulation panels only reflect the active tab, so they are updated only
        // for it.
        if (editorTab == activeEditorTab()) {
            refreshActionsPanel();
            refreshPossibleEdgesPanel();
            scrollToCurrentLocationIfNeeded();
            primaryStage.setTitle("StateMachineLib GUI — "
                    + modelTypeDisplayName(editorTab.viewModel.getModelType())
                    + " — " + editorTab.fileLabel);
        }
        return true;
    }

    /** Clears the active tab's trace, or both compared traces in Bi-Trace mode. */
    private void onClearTrace() {
        if (currentViewModel == null) {
            return;
        }
        if (isBiTraceParticipant(activeEditorTab())) {
            biTraceController.clear();
        } else {
            currentViewModel.clearTrace();
        }
        refreshAfterSimulationChange();
    }

    /**
     * Reports a failed open. When a file could not be parsed as a model type other than LTS,
     * offers to open it as an LTS instead, via {@link #loadModelAsync} with
     * {@link ModelType#LTS}.
     */
    private void showLoadFailure(RuntimeException e) {
        if (e instanceof DotParseException) {
            DotParseException parseException = (DotParseException) e;
            ModelType attemptedType = parseException.getModelType();
            Alert alert = new Alert(Alert.AlertType.ERROR, e.getMessage());
            alert.setTitle("Failed to open file");
            alert.setHeaderText("Could not open file as " + modelTypeDisplayName(attemptedType));
            // An LTS parse failure gets no "Open as LTS" offer, since that would only repeat it.
            if (attemptedType == ModelType.LTS) {
                alert.showAndWait();
                return;
            }
            ButtonType openAsLtsButton = new ButtonType("Open as LTS");
            alert.getButtonTypes().setAll(openAsLtsButton, ButtonType.CANCEL);
            Optional<ButtonType> choice = alert.showAndWait();
            if (choice.isPresent() && choice.get() == openAsLtsButton) {
                // The filename comes from the exception, so the retry opens exactly the file that
                // failed.
                String filename = parseException.getFilename();
                loadModelAsync(() -> new ViewModel(filename, ModelType.LTS), new File(filename).getName());
            }
            return;
        }
        // All other failures get a plain message without a retry.
        Alert alert = new Alert(Alert.AlertType.ERROR, e.getMessage());
        alert.setTitle("Failed to open file");
        alert.setHeaderText("Could not open file");
        alert.showAndWait();
    }

    private enum FitMode {
        BOTH, WIDTH, HEIGHT
    }

    /**
     * One split: its own TabPane inside a wrapper whose border marks the active group.
     */
    private static final class DocumentGroup {
        final TabPane tabPane;
        /**
         * The wrapper carries the active or inactive border and is the node placed in rootSplit.
         */
        final StackPane wrapper;

        DocumentGroup(TabPane tabPane) {
            this.tabPane = tabPane;
            this.wrapper = new StackPane(tabPane);
        }
    }

    /**
     * Per-tab editor state: tab, view model, diagram and viewport components, the current
     * selection with its commit callbacks, and the tab's mode and display flags.
     */
    private static final class EditorTab {
        final Tab tab;
        /**
         * The group whose tab list holds this tab; updated by
         * {@link #moveTabToOtherSplit} and {@link #unsplit}.
         */
        DocumentGroup group;
        final ViewModel viewModel;
        final Pane diagramPane;
        final Pane viewport;
        final Group world;
        final Translate panTransform;
        final Scale zoomTransform;

        final Node tracePanelNode;

        /**
         * Model-type header row (label and spacer) that the shared edit-mode toggle
         * is moved into while this tab is active.
         */
        final HBox modelTypeRow;

        /**
         * View location currently selected in the diagram, or {@code null}. Shown by the
         * properties panel and cleared on edit-mode changes.
         */
        ViewLocation selectedLocation;
        /** Label-commit callback for {@link #selectedLocation}, or {@code null} when not editable. */
        Consumer<String> selectedLocationLabelCommitter;
        /** Shape commit callback for {@link #selectedLocation}. */
        Consumer<LocationShape> selectedLocationShapeCommitter;
        /** Accepting-flag commit callback for {@link #selectedLocation}. */
        Consumer<Boolean> selectedLocationAcceptingCommitter;
        /** View transition currently selected in the diagram, or {@code null}. */
        ViewTransition selectedTransition;
        /** Label-commit callback for {@link #selectedTransition}. */
        Consumer<String> selectedTransitionLabelCommitter;
        /** Group of parallel transitions currently selected in the diagram, or {@code null}. */
        List<ViewTransition> selectedTransitionGroup;

        /** Per-tab edit-mode flag. */
        final BooleanProperty editMode;
        /** Per-tab Add Node tool flag, bound to the Edit menu item while the tab is active. */
        final BooleanProperty addNodeArmed;
        /** Per-tab Add Edge tool flag, bound to the Edit menu item while the tab is active. */
        final BooleanProperty addEdgeArmed;
        /** Smooth Edges flags for view mode and edit mode. */
        final BooleanProperty smoothEdgesInViewMode;
        final BooleanProperty smoothEdgesInEditMode;
        /** The smooth-edges flag of the current mode. */
        final ObservableBooleanValue smoothEdgesActive;
        /** Per-tab auto-fit-on-resize flag, bound to the auto-fit toggles of both toolbars. */
        final BooleanProperty autoFitActive;

        /** Tab text without the dirty marker; updated on save. */
        String fileLabel;

        EditorTab(Tab tab, ViewModel viewModel, Pane diagramPane, Pane viewport, Group world,
                Translate panTransform, Scale zoomTransform,
                Node tracePanelNode, HBox modelTypeRow,
                BooleanProperty editMode,
                BooleanProperty addNodeArmed, BooleanProperty addEdgeArmed,
                BooleanProperty smoothEdgesInViewMode, BooleanProperty smoothEdgesInEditMode,
                ObservableBooleanValue smoothEdgesActive, BooleanProperty autoFitActive, String fileLabel) {
            this.tab = tab;
            this.viewModel = viewModel;
            this.diagramPane = diagramPane;
            this.viewport = viewport;
            this.world = world;
            this.panTransform = panTransform;
            this.zoomTransform = zoomTransform;
            this.tracePanelNode = tracePanelNode;
            this.modelTypeRow = modelTypeRow;
            this.editMode = editMode;
            this.addNodeArmed = addNodeArmed;
            this.addEdgeArmed = addEdgeArmed;
            this.smoothEdgesInViewMode = smoothEdgesInViewMode;
            this.smoothEdgesInEditMode = smoothEdgesInEditMode;
            this.smoothEdgesActive = smoothEdgesActive;
            this.autoFitActive = autoFitActive;
            this.fileLabel = fileLabel;
        }
    }
}
