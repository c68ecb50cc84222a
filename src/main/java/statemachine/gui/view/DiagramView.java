package statemachine.gui.view;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import javafx.application.Platform;
import javafx.beans.InvalidationListener;
import javafx.beans.property.BooleanProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableBooleanValue;
import javafx.beans.value.ObservableValue;
import javafx.beans.value.WeakChangeListener;
import javafx.collections.ListChangeListener;
import javafx.collections.MapChangeListener;
import javafx.collections.ObservableList;
import javafx.collections.ObservableMap;
import javafx.event.Event;
import javafx.geometry.BoundingBox;
import javafx.geometry.Bounds;
import javafx.scene.Cursor;
import javafx.scene.Group;
import javafx.scene.Node;
import javafx.scene.control.CheckMenuItem;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.Menu;
import javafx.scene.control.MenuItem;
import javafx.scene.control.TextField;
import javafx.scene.input.ContextMenuEvent;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.Pane;
import javafx.scene.paint.Color;
import javafx.scene.paint.Paint;
import javafx.scene.shape.Circle;
import javafx.scene.shape.Ellipse;
import javafx.scene.shape.Line;
import javafx.scene.shape.Polygon;
import javafx.scene.shape.Polyline;
import javafx.scene.shape.Rectangle;
import javafx.scene.shape.Shape;
import javafx.scene.text.Text;
import javafx.scene.text.TextAlignment;

import statemachine.gui.AppSettings;
import statemachine.gui.layout.LabelCollisionResolver;
import statemachine.gui.layout.LabelLayout;
import statemachine.gui.layout.LocationShape;
import statemachine.gui.layout.NodeLayout;
import statemachine.gui.layout.Point;
import statemachine.gui.viewmodel.ViewLocation;
import statemachine.gui.viewmodel.ViewModel;
import statemachine.gui.viewmodel.ViewTransition;
import statemachine.model.conversion.serialization.ModelType;

/**
 * The diagram of one model, drawn with plain JavaFX shapes from its {@link ViewModel}: the
 * locations, the transitions with their labels, the start arrow and the simulation and validation
 * styles. It redraws whenever the view model changes, and in edit mode it carries the editing
 * gestures.
 *
 * <p>All drawn shapes are mouse-transparent. A background rectangle covering the visible world
 * takes every mouse event and the view finds the element under the pointer itself, so the shapes
 * can be rebuilt in the middle of a drag.
 */
public final class DiagramView extends Pane {

    /** Space around the drawn content in {@link #contentBounds}. */
    private static final double MARGIN = 10;
    /** How far from a line or handle a press still picks it. */
    private static final double PICK = 5;
    /** Pointer travel, in screen pixels, before a press becomes a drag. */
    private static final double DRAG_THRESHOLD = 3;

    private static final Color SELECTED = Color.DODGERBLUE;
    private static final Color ACTIVE = Color.web("#2e7d32");
    /**
     * Transition colours and widths by {@link #rank}: invalid, non-deterministic, highlighted,
     * last step, next step, enabled, on the trace, plain.
     */
    private static final Color[] EDGE_COLORS = {Color.RED, Color.DARKORANGE, Color.MAGENTA,
        Color.web("#1565c0"), Color.web("#00897b"), ACTIVE, Color.web("#64b5f6"), Color.BLACK};
    private static final double[] EDGE_WIDTHS = {2, 2, 3, 3, 2.5, 2, 2, 1.2};
    private static final int PLAIN = EDGE_COLORS.length - 1;

    /** Kinds of {@link Hit}; a higher kind lies on top. */
    private static final int LINE = 0, LOCATION = 1, START = 2, LABEL = 3, HANDLE = 4;

    /** A shape's area in pane coordinates. */
    private interface Area {
        boolean contains(double x, double y);
    }

    /** A drag in progress: it gets every pointer position, the last one with {@code done} set. */
    private interface Drag {
        void to(double x, double y, boolean done);
    }

    /**
     * A part of the drawing the pointer can pick. {@code element} is the location, or for labels
     * the transition of that label line; {@code members} are the transitions of the drawn edge;
     * {@code index} is a handle's spline index (0 source end, -1 destination end); {@code route}
     * is the edge's (or start arrow's) polyline before smoothing; {@code ox}/{@code oy} a label's
     * shown offset.
     */
    private static final class Hit {
        final int kind;
        final Object element;
        final List<ViewTransition> members;
        final int index;
        final List<Point> route;
        final double ox, oy;
        final Area area;

        Hit(int kind, Object element, List<ViewTransition> members, int index, List<Point> route,
                double ox, double oy, Area area) {
            this.kind = kind;
            this.element = element;
            this.members = members;
            this.index = index;
            this.route = route;
            this.ox = ox;
            this.oy = oy;
            this.area = area;
        }
    }

    private final ViewModel viewModel;
    /** The view model's read-only views of its locations and transitions. */
    private final ObservableMap<String, ViewLocation> locations;
    private final ObservableList<ViewTransition> transitions;
    private final Consumer<ViewTransition> onTransitionClicked;
    private final ObservableBooleanValue editMode, labelAside, smoothEdges;
    private final BooleanProperty addNodeArmed, addEdgeArmed, pendingEdgeActive;
    private final BiConsumer<ViewLocation, Consumer<String>> onLocationSelected;
    private final BiConsumer<ViewTransition, Consumer<String>> onTransitionSelected;
    private final Consumer<List<ViewTransition>> onGroupSelected;

    /** Catches clicks on empty space; sized by {@link #setVisibleWorldBounds}. */
    private final Rectangle background = new Rectangle();
    /** The drawing itself, the only part that is exported. */
    private final Group content = new Group();
    /** Handles and bounding boxes, rebuilt with the drawing. */
    private final Group overlay = new Group();
    /** The half-drawn edge, or the edge end being dragged. */
    private final Polyline rubber = new Polyline();

    /** Kept in a field: the settings hold it only weakly. */
    private final ChangeListener<Object> changed = (observable, was, is) -> requestRedraw();
    private final InvalidationListener splineChanged = observable -> requestRedraw();

    private final List<Hit> hits = new ArrayList<>();
    private boolean redrawPending;
    /** While set, the transient simulation, hover and selection styles are left out. */
    private boolean clean;

    private ViewLocation selectedLocation;
    private ViewTransition selectedTransition;
    private List<ViewTransition> selectedGroup;
    private ViewLocation hoveredLocation;
    /** The multiline member shown in the Properties panel while hovered in view mode. */
    private ViewTransition hoverShown;

    private ViewLocation pendingSource;
    private final List<Point> pendingPoints = new ArrayList<>();

    private Drag drag;
    private boolean dragging;
    private double pressX, pressY, pressScreenX, pressScreenY;

    private ContextMenu menu;
    /** Closes the inline label editor without committing; null when none is open. */
    private Runnable closeEditor;

    private DiagramView(ViewModel viewModel, Consumer<ViewTransition> onTransitionClicked,
            ObservableBooleanValue editMode, BooleanProperty addNodeArmed, BooleanProperty addEdgeArmed,
            ObservableBooleanValue labelAside, ObservableBooleanValue smoothEdges, BooleanProperty pendingEdgeActive,
            BiConsumer<ViewLocation, Consumer<String>> onLocationSelected,
            BiConsumer<ViewTransition, Consumer<String>> onTransitionSelected,
            Consumer<List<ViewTransition>> onGroupSelected) {
        this.viewModel = viewModel;
        this.locations = viewModel.getViewLocationsById();
        this.transitions = viewModel.getViewTransitions();
        this.onTransitionClicked = onTransitionClicked;
        this.editMode = editMode;
        this.addNodeArmed = addNodeArmed;
        this.addEdgeArmed = addEdgeArmed;
        this.labelAside = labelAside;
        this.smoothEdges = smoothEdges;
        this.pendingEdgeActive = pendingEdgeActive;
        this.onLocationSelected = onLocationSelected;
        this.onTransitionSelected = onTransitionSelected;
        this.onGroupSelected = onGroupSelected;

        background.setFill(Color.TRANSPARENT);
        content.setMouseTransparent(true);
        overlay.setMouseTransparent(true);
        rubber.setMouseTransparent(true);
        rubber.setStroke(Color.GRAY);
        rubber.getStrokeDashArray().addAll(6.0, 4.0);
        for (Node node : List.of(background, content, overlay, rubber)) {
            node.setManaged(false);
        }
        getChildren().addAll(background, content, overlay, rubber);

        locations.values().forEach(location -> watch(location, true));
        transitions.forEach(transition -> watch(transition, true));
        locations.addListener((MapChangeListener<String, ViewLocation>) change -> {
            if (change.wasRemoved()) {
                watch(change.getValueRemoved(), false);
            }
            if (change.wasAdded()) {
                watch(change.getValueAdded(), true);
            }
            requestRedraw();
        });
        transitions.addListener((ListChangeListener<ViewTransition>) change -> {
            while (change.next()) {
                change.getRemoved().forEach(transition -> watch(transition, false));
                change.getAddedSubList().forEach(transition -> watch(transition, true));
            }
            requestRedraw();
        });
        viewModel.startLocationIdProperty().addListener(changed);
        labelAside.addListener(changed);
        smoothEdges.addListener(changed);
        AppSettings.showBoundingBoxProperty().addListener(new WeakChangeListener<>(changed));
        AppSettings.labelCollisionAvoidanceEnabledProperty().addListener(new WeakChangeListener<>(changed));
        editMode.addListener((observable, was, is) -> {
            selectedLocation = null;
            selectedTransition = null;
            selectedGroup = null;
            hoverShown = null;
            cancelPending();
            if (closeEditor != null) {
                closeEditor.run();
            }
            requestRedraw();
        });
        addEdgeArmed.addListener((observable, was, armed) -> {
            if (!armed) {
                cancelPending();
            }
        });
        pendingEdgeActive.addListener((observable, was, active) -> {
            if (!active) {
                cancelPending();
            }
        });

        // Only events aimed at the background or at this pane are handled; those of the inline
        // label editor are its own.
        addEventHandler(MouseEvent.MOUSE_MOVED, event -> {
            if (mine(event)) {
                hover(event.getX(), event.getY());
            }
        });
        addEventHandler(MouseEvent.MOUSE_EXITED, event -> hover(Double.NaN, Double.NaN));
        addEventHandler(MouseEvent.MOUSE_PRESSED, this::pressed);
        addEventHandler(MouseEvent.MOUSE_DRAGGED, event -> {
            if (drag != null && (dragging || Math.hypot(event.getScreenX() - pressScreenX,
                    event.getScreenY() - pressScreenY) >= DRAG_THRESHOLD)) {
                dragging = true;
                drag.to(event.getX(), event.getY(), false);
            }
        });
        addEventHandler(MouseEvent.MOUSE_RELEASED, event -> {
            if (drag != null && dragging) {
                drag.to(event.getX(), event.getY(), true);
            }
            drag = null;
        });
        addEventHandler(MouseEvent.MOUSE_CLICKED, this::clicked);
        addEventHandler(ContextMenuEvent.CONTEXT_MENU_REQUESTED, this::contextMenu);
        // Delete arrives as a key event fired straight at this pane (MainGui's Delete actions).
        addEventHandler(KeyEvent.KEY_PRESSED, event -> {
            if (!editMode.get() || !mine(event)) {
                return;
            }
            if (event.getCode() == KeyCode.DELETE || event.getCode() == KeyCode.BACK_SPACE) {
                deleteSelection();
                event.consume();
            } else if (event.getCode() == KeyCode.ESCAPE) {
                cancelPending();
            }
        });
        redraw();
    }

    /**
     * Builds the diagram pane of {@code viewModel}.
     *
     * @param viewModel            the model to draw
     * @param onTransitionClicked  a view-mode click on an enabled transition
     * @param editMode             whether the diagram is being edited
     * @param addNodeArmed         the Add Node tool: a click on empty space adds a location
     * @param addEdgeArmed         the Add Edge tool: click a source, optional bend points, a target
     * @param labelAside           transition labels beside their line instead of on it
     * @param smoothEdges          transitions drawn as smoothed curves
     * @param pendingEdgeActive    true while an edge is half-drawn; setting it false abandons it
     * @param onLocationSelected   a location selected, with its label committer (null when
     *                             read-only); {@code (null, null)} on deselection
     * @param onTransitionSelected a transition selected, likewise
     * @param onGroupSelected      a multiline edge selected, or null
     * @return the pane; pass it to the other static methods of this class
     */
    public static Pane build(ViewModel viewModel, Consumer<ViewTransition> onTransitionClicked,
            ObservableBooleanValue editMode, BooleanProperty addNodeArmed, BooleanProperty addEdgeArmed,
            ObservableBooleanValue labelAside, ObservableBooleanValue smoothEdges, BooleanProperty pendingEdgeActive,
            BiConsumer<ViewLocation, Consumer<String>> onLocationSelected,
            BiConsumer<ViewTransition, Consumer<String>> onTransitionSelected,
            Consumer<List<ViewTransition>> onGroupSelected) {
        return new DiagramView(viewModel, onTransitionClicked, editMode, addNodeArmed, addEdgeArmed, labelAside,
                smoothEdges, pendingEdgeActive, onLocationSelected, onTransitionSelected, onGroupSelected);
    }

    /** The bounds of the drawing in pane coordinates, with a small margin; null if empty. */
    public static Bounds contentBounds(Pane diagramPane) {
        DiagramView view = (DiagramView) diagramPane;
        view.flush();
        if (view.content.getChildren().isEmpty()) {
            return null;
        }
        Bounds bounds = view.content.getBoundsInParent();
        return new BoundingBox(bounds.getMinX() - MARGIN, bounds.getMinY() - MARGIN,
                bounds.getWidth() + 2 * MARGIN, bounds.getHeight() + 2 * MARGIN);
    }

    /** Tells the diagram which world rectangle is on screen, so clicks anywhere there reach it. */
    public static void setVisibleWorldBounds(Pane diagramPane, Bounds visible) {
        Rectangle background = ((DiagramView) diagramPane).background;
        background.setX(visible.getMinX());
        background.setY(visible.getMinY());
        background.setWidth(visible.getWidth());
        background.setHeight(visible.getHeight());
    }

    /**
     * Runs {@code action} with the diagram drawn without the simulation, hover and selection
     * styles, then draws it as before.
     */
    public static void withCleanPresentation(Pane diagramPane, ViewModel viewModel, Runnable action) {
        DiagramView view = (DiagramView) diagramPane;
        view.clean = true;
        view.redraw();
        try {
            action.run();
        } finally {
            view.clean = false;
            view.redraw();
        }
    }

    /** Runs {@code action} with handles, bounding boxes, the half-drawn edge and the background hidden. */
    public static void withoutOverlays(Pane diagramPane, Runnable action) {
        DiagramView view = (DiagramView) diagramPane;
        List<Node> shown = view.getChildren().stream()
                .filter(node -> node != view.content && node.isVisible())
                .collect(Collectors.toList());
        shown.forEach(node -> node.setVisible(false));
        try {
            action.run();
        } finally {
            shown.forEach(node -> node.setVisible(true));
        }
    }

    /** The drawing's nodes, without overlays, for vector export. */
    public static List<Node> exportableContent(Pane diagramPane) {
        DiagramView view = (DiagramView) diagramPane;
        view.flush();
        return List.of(view.content);
    }

    // ==================== Drawing ====================

    /** Adds ({@code on}) or removes the redraw listener on every drawn property of a location or transition. */
    private void watch(Object element, boolean on) {
        List<ObservableValue<?>> values;
        if (element instanceof ViewLocation) {
            ViewLocation l = (ViewLocation) element;
            values = List.of(l.xProperty(), l.yProperty(), l.effectiveShapeProperty(), l.acceptingProperty(),
                    l.startArrowAngleProperty(), l.startArrowLengthProperty(), l.activeProperty(),
                    l.invalidProperty(), l.labelInvalidProperty(), l.nonDeterministicProperty(),
                    l.deadlockProperty(), l.hoveredProperty());
        } else {
            ViewTransition t = (ViewTransition) element;
            values = List.of(t.highlightedProperty(), t.enabledProperty(), t.onTraceProperty(),
                    t.lastStepProperty(), t.nextStepProperty(), t.invalidProperty(), t.labelInvalidProperty(),
                    t.nonDeterministicProperty(), t.labelManuallyPositionedProperty(),
                    t.labelManualOffsetXProperty(), t.labelManualOffsetYProperty());
            if (on) {
                t.getSplinePoints().addListener(splineChanged);
            } else {
                t.getSplinePoints().removeListener(splineChanged);
            }
        }
        for (ObservableValue<?> value : values) {
            if (on) {
                value.addListener(changed);
            } else {
                value.removeListener(changed);
            }
        }
    }

    /** Redraws once, soon; many changes in a row cost one redraw. */
    private void requestRedraw() {
        if (!redrawPending) {
            redrawPending = true;
            Platform.runLater(this::flush);
        }
    }

    private void flush() {
        if (redrawPending) {
            redraw();
        }
    }

    private void redraw() {
        redrawPending = false;
        content.getChildren().clear();
        overlay.getChildren().clear();
        hits.clear();
        if ((selectedLocation != null && locations.get(selectedLocation.getId()) != selectedLocation)
                || (selectedTransition != null && !transitions.contains(selectedTransition))
                || (selectedGroup != null && !transitions.containsAll(selectedGroup))) {
            select(null, null, null);
        }
        if (pendingSource != null && locations.get(pendingSource.getId()) != pendingSource) {
            cancelPending();
        }
        boolean edit = editMode.get() && !clean;
        boolean boxes = AppSettings.showBoundingBox();
        ModelType type = viewModel.getModelType();
        Group edges = new Group(), nodes = new Group(), labels = new Group();

        // Locations come first: their drawn size sets the radii the transitions attach to.
        List<NodeLayout> nodeLayouts = new ArrayList<>();
        for (ViewLocation location : locations.values()) {
            Text text = new Text(ViewLabelFormatter.formatLocationLabel(type, location.getLocation()));
            text.setTextAlignment(TextAlignment.CENTER);
            Bounds textBounds = text.getLayoutBounds();
            LocationShape shape = location.effectiveShapeProperty().get();
            // An ellipse encloses the label box when its radii are the box's half-sizes times √2.
            double grow = shape.isBoxFamily() ? 1 : Math.sqrt(2);
            double rx = Math.max(27, Math.max(location.getLayoutRadiusX(), (textBounds.getWidth() / 2 + 6) * grow));
            double ry = Math.max(18, Math.max(location.getLayoutRadiusY(), (textBounds.getHeight() / 2 + 3) * grow));
            if (shape == LocationShape.CIRCLE) {
                rx = ry = Math.max(rx, ry);
            }
            location.radiusXProperty().set(rx);
            location.radiusYProperty().set(ry);
            double x = location.xProperty().get(), y = location.yProperty().get();
            boolean active = !clean && location.activeProperty().get();
            boolean selected = !clean && location == selectedLocation;
            Color stroke = location.invalidProperty().get() ? Color.RED
                    : location.nonDeterministicProperty().get() ? Color.DARKORANGE
                    : selected || (!clean && location.hoveredProperty().get()) ? SELECTED
                    : active ? ACTIVE : Color.BLACK;
            Color fill = location.deadlockProperty().get() ? Color.web("#ffcdd2")
                    : active ? Color.web("#c8e6c9") : Color.WHITE;
            double width = selected ? 3 : stroke == Color.BLACK ? 1.5 : 2.5;
            nodes.getChildren().add(paint(outline(shape, x, y, rx, ry), fill, stroke, width));
            if (viewModel.isLocationAcceptingMarked() && location.acceptingProperty().get()) {
                nodes.getChildren().add(paint(outline(shape, x, y, rx - 4, ry - 4), null, stroke, width));
            }
            text.setX(x - textBounds.getWidth() / 2);
            text.setY(y - textBounds.getHeight() / 2 - textBounds.getMinY());
            text.setFill(location.labelInvalidProperty().get() ? Color.RED : Color.BLACK);
            nodes.getChildren().add(text);
            hits.add(new Hit(LOCATION, location, null, 0, null, 0, 0, (px, py) -> inside(location, px, py)));
            nodeLayouts.add(new NodeLayout(location.getId(), x, y, 2 * rx, 2 * ry, null, null));
            if (boxes) {
                overlay.getChildren().add(box(x - rx, y - ry, 2 * rx, 2 * ry));
            }
        }

        String startId = viewModel.startLocationIdProperty().get();
        ViewLocation start = startId == null ? null : locations.get(startId);
        if (start != null) {
            double angle = start.startArrowAngleProperty().get();
            Point tip = boundaryAt(start, angle);
            double length = start.startArrowLengthProperty().get();
            Point tail = new Point(tip.x + length * Math.cos(angle), tip.y + length * Math.sin(angle));
            Point base = arrow(nodes, tail, tip, Color.BLACK);
            nodes.getChildren().add(paint(new Line(tail.x, tail.y, base.x, base.y), null, Color.BLACK, 1.5));
            List<Point> route = List.of(tail, tip);
            hits.add(new Hit(START, start, null, 0, route, 0, 0, (px, py) -> distance(route, px, py) <= PICK));
            if (edit) {
                overlay.getChildren().add(paint(new Circle(tail.x, tail.y, 4), SELECTED, null, 0));
            }
        }

        // Transitions sharing one spline list form a multiline edge, drawn once.
        List<List<ViewTransition>> lines = new ArrayList<>();
        Map<List<Point>, List<ViewTransition>> byPoints = new IdentityHashMap<>();
        for (ViewTransition transition : transitions) {
            byPoints.computeIfAbsent(transition.getSplinePoints(), points -> {
                List<ViewTransition> line = new ArrayList<>();
                lines.add(line);
                return line;
            }).add(transition);
        }
        Map<ViewLocation, Integer> loops = new HashMap<>();
        List<LabelLayout> labelLayouts = new ArrayList<>();
        List<Runnable> placements = new ArrayList<>();
        // Per label, the shift that puts it beside its line, or null when it is there already.
        List<double[]> shifts = new ArrayList<>();
        for (List<ViewTransition> members : lines) {
            ViewTransition first = members.get(0);
            ViewLocation source = locations.get(first.getTransition().getSource().getId());
            ViewLocation destination = locations.get(first.getTransition().getDestination().getId());
            if (source == null || destination == null) {
                continue;
            }
            List<Point> spline = first.getSplinePoints();
            boolean loop = source == destination;
            List<Point> route = route(source, destination, spline,
                    loop && spline.isEmpty() ? loops.merge(source, 1, Integer::sum) - 1 : 0);
            int rank = members.stream().mapToInt(this::rank).min().getAsInt();
            boolean selected = !clean && (members.contains(selectedTransition)
                    || (selectedGroup != null && selectedGroup.contains(first)));
            Color color = selected && rank == PLAIN ? SELECTED : EDGE_COLORS[rank];
            List<Point> curve = smoothEdges.get() ? smoothed(route) : route;
            Polyline line = new Polyline();
            curve.forEach(p -> line.getPoints().addAll(p.x, p.y));
            if (type != ModelType.GRAPH) {
                // The line stops at the arrowhead's base, so a thick line cannot blunt its tip.
                Point base = arrow(edges, neighbour(curve, true), curve.get(curve.size() - 1), color);
                line.getPoints().set(line.getPoints().size() - 2, base.x);
                line.getPoints().set(line.getPoints().size() - 1, base.y);
            }
            edges.getChildren().add(paint(line, null, color, EDGE_WIDTHS[rank] + (selected ? 1.5 : 0)));
            hits.add(new Hit(LINE, null, members, 0, route, 0, 0, (px, py) -> distance(curve, px, py) <= PICK));
            if (selected && edit) {
                // A selected member of a multiline is retargeted alone; the line's points are shared.
                handles(members.contains(selectedTransition) ? List.of(selectedTransition) : members, spline, route);
            }

            List<Text> texts = new ArrayList<>();
            double width = 0, height = 0;
            for (ViewTransition member : members) {
                String label = ViewLabelFormatter.format(type, member.getTransition());
                Text text = new Text(label == null ? "" : label);
                text.setTextAlignment(TextAlignment.CENTER);
                text.setFill(EDGE_COLORS[rank(member)]);
                texts.add(text);
                width = Math.max(width, text.getLayoutBounds().getWidth());
                height += text.getLayoutBounds().getHeight();
            }
            if (width == 0) {
                continue;
            }
            double[] halfway = halfway(curve);
            double cx = halfway[0], cy = halfway[1];
            // Beside the line, on the side facing away from the source.
            double nx = -halfway[3], ny = halfway[2];
            if (nx * (cx - source.xProperty().get()) + ny * (cy - source.yProperty().get()) < 0) {
                nx = -nx;
                ny = -ny;
            }
            double d = Math.abs(nx) * width / 2 + Math.abs(ny) * height / 2 + 4;
            double[] shift = {nx * d, ny * d};
            if (labelAside.get() || loop) {
                cx += shift[0];
                cy += shift[1];
                shift = null;
            }
            // Ids only need to be unique and ordered; the resolver sorts by them.
            int index = labelLayouts.size();
            String id = String.format("%06d", index);
            LabelLayout preferred = first.labelManuallyPositionedProperty().get()
                    ? new LabelLayout(id, cx, cy, width, height, true,
                            first.labelManualOffsetXProperty().get(), first.labelManualOffsetYProperty().get())
                    : new LabelLayout(id, cx, cy, width, height);
            labelLayouts.add(preferred);
            shifts.add(shift);
            double blockWidth = width, blockHeight = height;
            placements.add(() -> {
                LabelLayout layout = labelLayouts.get(index);
                boolean aside = shifts.get(index) == null;
                double x = layout.getCurrentX(), top = layout.getCurrentY() - blockHeight / 2;
                if (!aside) {
                    labels.getChildren().add(paint(new Rectangle(x - blockWidth / 2 - 2, top, blockWidth + 4, blockHeight),
                            Color.WHITE, null, 0));
                }
                if (boxes) {
                    overlay.getChildren().add(box(x - blockWidth / 2, top, blockWidth, blockHeight));
                }
                for (int i = 0; i < texts.size(); i++) {
                    Text text = texts.get(i);
                    Bounds bounds = text.getLayoutBounds();
                    text.setX(x - bounds.getWidth() / 2);
                    text.setY(top - bounds.getMinY());
                    labels.getChildren().add(text);
                    double lineTop = top, lineBottom = top + bounds.getHeight();
                    // A dragged label keeps its offset from the preferred place, even when it was shifted beside its line.
                    hits.add(new Hit(LABEL, members.get(i), members, i, route, x - preferred.getPreferredX(),
                            layout.getCurrentY() - preferred.getPreferredY(),
                            (px, py) -> Math.abs(px - x) <= blockWidth / 2 + 2 && py >= lineTop && py <= lineBottom));
                    top = lineBottom;
                }
            });
        }
        if (AppSettings.labelCollisionAvoidanceEnabled()) {
            // A label that would collide with another label or a location on its line goes beside the line,
            // as Graphviz places labels, instead of being pushed far along it by the resolver.
            List<LabelLayout> centred = List.copyOf(labelLayouts);
            for (int i = 0; i < centred.size(); i++) {
                LabelLayout a = centred.get(i);
                double[] shift = shifts.get(i);
                if (shift != null && !a.isManuallyPositioned() && (centred.stream().anyMatch(b -> b != a
                        && collides(a, b.getCurrentX(), b.getCurrentY(), b.getWidth(), b.getHeight(), 8))
                        || nodeLayouts.stream().anyMatch(n -> collides(a, n.x, n.y, n.width, n.height, 4)))) {
                    labelLayouts.set(i, new LabelLayout(a.getId(), a.getPreferredX() + shift[0],
                            a.getPreferredY() + shift[1], a.getWidth(), a.getHeight()));
                    shifts.set(i, null);
                }
            }
            new LabelCollisionResolver().resolve(labelLayouts, nodeLayouts);
        }
        placements.forEach(Runnable::run);
        for (Group group : List.of(edges, nodes, labels)) {
            if (!group.getChildren().isEmpty()) {
                content.getChildren().add(group);
            }
        }
    }

    /**
     * Whether label {@code a} overlaps the box centred at (x, y), with {@code pad} added to the sum of the
     * widths and of the heights, as {@link LabelCollisionResolver} pads its boxes.
     */
    private static boolean collides(LabelLayout a, double x, double y, double width, double height, double pad) {
        return Math.abs(a.getCurrentX() - x) * 2 < a.getWidth() + width + pad
                && Math.abs(a.getCurrentY() - y) * 2 < a.getHeight() + height + pad;
    }

    /** The handles of a selected edge: both ends, and its interior spline points. */
    private void handles(List<ViewTransition> members, List<Point> spline, List<Point> route) {
        for (int i = 1; i < spline.size() - 1; i++) {
            Point p = spline.get(i);
            overlay.getChildren().add(paint(new Rectangle(p.x - 3, p.y - 3, 6, 6), Color.WHITE, SELECTED, 1));
            hits.add(new Hit(HANDLE, null, members, i, route, 0, 0, (px, py) -> Math.hypot(px - p.x, py - p.y) <= PICK));
        }
        for (int end : new int[] {0, -1}) {
            Point p = route.get(end == 0 ? 0 : route.size() - 1);
            overlay.getChildren().add(paint(new Circle(p.x, p.y, 4), SELECTED, null, 0));
            hits.add(new Hit(HANDLE, null, members, end, route, 0, 0, (px, py) -> Math.hypot(px - p.x, py - p.y) <= PICK));
        }
    }

    /**
     * The polyline drawn for a transition: its spline with the ends moved onto the location
     * outlines, a straight line when the spline is empty, or a loop for an empty self-loop: on the
     * right, and further loops on the same location each a quarter turn on.
     */
    private static List<Point> route(ViewLocation source, ViewLocation destination, List<Point> spline, int loopIndex) {
        List<Point> route = new ArrayList<>(spline);
        if (route.isEmpty() && source == destination) {
            double a = loopIndex * Math.PI / 2;
            Point p0 = boundaryAt(source, a - 0.4), p3 = boundaryAt(source, a + 0.4);
            Point c1 = new Point(p0.x + 40 * Math.cos(a - 0.6), p0.y + 40 * Math.sin(a - 0.6));
            Point c2 = new Point(p3.x + 40 * Math.cos(a + 0.6), p3.y + 40 * Math.sin(a + 0.6));
            for (int i = 0; i <= 16; i++) {
                double t = i / 16.0, s = 1 - t;
                route.add(new Point(s * s * s * p0.x + 3 * s * s * t * c1.x + 3 * s * t * t * c2.x + t * t * t * p3.x,
                        s * s * s * p0.y + 3 * s * s * t * c1.y + 3 * s * t * t * c2.y + t * t * t * p3.y));
            }
            return route;
        }
        if (route.size() < 2) {
            route.add(0, new Point(source.xProperty().get(), source.yProperty().get()));
            route.add(new Point(destination.xProperty().get(), destination.yProperty().get()));
        }
        route.set(0, boundary(source, neighbour(route, false)));
        route.set(route.size() - 1, boundary(destination, neighbour(route, true)));
        return route;
    }

    /**
     * The point next to the first or ({@code atEnd}) last point of {@code points} that lies apart
     * from it; Graphviz repeats the points of its polylines.
     */
    private static Point neighbour(List<Point> points, boolean atEnd) {
        int last = points.size() - 1, step = atEnd ? -1 : 1, i = atEnd ? last - 1 : 1;
        Point end = points.get(atEnd ? last : 0);
        while (i > 0 && i < last && Math.hypot(points.get(i).x - end.x, points.get(i).y - end.y) < 0.5) {
            i += step;
        }
        return points.get(i);
    }

    /** The strongest style of a transition, an index into {@link #EDGE_COLORS}. */
    private int rank(ViewTransition t) {
        boolean[] flags = {t.invalidProperty().get() || t.labelInvalidProperty().get(),
            t.nonDeterministicProperty().get(), !clean && t.highlightedProperty().get(),
            !clean && t.lastStepProperty().get(), !clean && t.nextStepProperty().get(),
            !clean && t.enabledProperty().get(), !clean && t.onTraceProperty().get()};
        for (int i = 0; i < flags.length; i++) {
            if (flags[i]) {
                return i;
            }
        }
        return PLAIN;
    }

    private static Shape outline(LocationShape shape, double x, double y, double rx, double ry) {
        switch (shape) {
            case CIRCLE:
                return new Circle(x, y, rx);
            case ELLIPSE:
                return new Ellipse(x, y, rx, ry);
            default:
                Rectangle rectangle = new Rectangle(x - rx, y - ry, 2 * rx, 2 * ry);
                if (shape == LocationShape.ROUNDED_RECTANGLE) {
                    rectangle.setArcWidth(16);
                    rectangle.setArcHeight(16);
                }
                return rectangle;
        }
    }

    private static <S extends Shape> S paint(S shape, Paint fill, Paint stroke, double width) {
        shape.setFill(fill);
        shape.setStroke(stroke);
        shape.setStrokeWidth(width);
        return shape;
    }

    private static Rectangle box(double x, double y, double width, double height) {
        Rectangle box = paint(new Rectangle(x, y, width, height), null, Color.GRAY, 0.5);
        box.getStrokeDashArray().addAll(3.0, 3.0);
        return box;
    }

    /**
     * {@code points} smoothed: each inner point rounded by a quadratic curve from the middle of
     * the segment before it to the middle of the segment after it, sampled into short segments.
     */
    private static List<Point> smoothed(List<Point> points) {
        List<Point> smooth = new ArrayList<>(List.of(points.get(0)));
        Point from = points.get(0);
        for (int i = 1; i < points.size() - 1; i++) {
            Point c = points.get(i), d = points.get(i + 1);
            Point to = i == points.size() - 2 ? d : new Point((c.x + d.x) / 2, (c.y + d.y) / 2);
            for (int k = 1; k <= 8; k++) {
                double t = k / 8.0, s = 1 - t;
                smooth.add(new Point(s * s * from.x + 2 * s * t * c.x + t * t * to.x, s * s * from.y + 2 * s * t * c.y + t * t * to.y));
            }
            from = to;
        }
        if (points.size() == 2) {
            smooth.add(points.get(1));
        }
        return smooth;
    }

    /** Adds an arrowhead at {@code tip} pointing away from {@code from}; returns its base, where the line should end. */
    private static Point arrow(Group into, Point from, Point tip, Color color) {
        double length = Math.hypot(tip.x - from.x, tip.y - from.y);
        double ux = length == 0 ? 0 : (tip.x - from.x) / length, uy = length == 0 ? 1 : (tip.y - from.y) / length;
        into.getChildren().add(paint(new Polygon(tip.x, tip.y,
                tip.x - 10 * ux + 4 * uy, tip.y - 10 * uy - 4 * ux,
                tip.x - 10 * ux - 4 * uy, tip.y - 10 * uy + 4 * ux), color, color, 1));
        return new Point(tip.x - 8 * ux, tip.y - 8 * uy);
    }

    private static Point boundary(ViewLocation location, Point toward) {
        double x = location.xProperty().get(), y = location.yProperty().get();
        return location.effectiveShapeProperty().get() == LocationShape.CIRCLE
                ? Point.onCircleTowards(x, y, location.radiusXProperty().get(), toward.x, toward.y)
                : Point.onLocationBoundaryTowards(x, y, location.radiusXProperty().get(),
                        location.radiusYProperty().get(), location.isBoxShaped(), toward.x, toward.y);
    }

    private static Point boundaryAt(ViewLocation location, double angle) {
        return Point.onLocationBoundaryAtAngle(location.xProperty().get(), location.yProperty().get(),
                location.radiusXProperty().get(), location.radiusYProperty().get(), location.isBoxShaped(), angle);
    }

    private static boolean inside(ViewLocation location, double x, double y) {
        double dx = (x - location.xProperty().get()) / location.radiusXProperty().get();
        double dy = (y - location.yProperty().get()) / location.radiusYProperty().get();
        return location.isBoxShaped() ? Math.abs(dx) <= 1 && Math.abs(dy) <= 1 : dx * dx + dy * dy <= 1;
    }

    /** The index of the segment of {@code points} nearest to (x, y). */
    private static int nearestSegment(List<Point> points, double x, double y) {
        int best = 0;
        for (int i = 1; i < points.size() - 1; i++) {
            if (distance(points.subList(i, i + 2), x, y) < distance(points.subList(best, best + 2), x, y)) {
                best = i;
            }
        }
        return best;
    }

    private static double distance(List<Point> points, double x, double y) {
        double best = Double.MAX_VALUE;
        for (int i = 1; i < points.size(); i++) {
            Point a = points.get(i - 1), b = points.get(i);
            double dx = b.x - a.x, dy = b.y - a.y, length2 = dx * dx + dy * dy;
            double t = length2 == 0 ? 0 : Math.max(0, Math.min(1, ((x - a.x) * dx + (y - a.y) * dy) / length2));
            best = Math.min(best, Math.hypot(x - a.x - t * dx, y - a.y - t * dy));
        }
        return best;
    }

    /** The point halfway along {@code points} and the unit direction there, as {x, y, ux, uy}. */
    private static double[] halfway(List<Point> points) {
        double rest = 0;
        for (int i = 1; i < points.size(); i++) {
            rest += Math.hypot(points.get(i).x - points.get(i - 1).x, points.get(i).y - points.get(i - 1).y);
        }
        rest /= 2;
        for (int i = 1; i < points.size(); i++) {
            Point a = points.get(i - 1), b = points.get(i);
            double length = Math.hypot(b.x - a.x, b.y - a.y);
            if (length > 0 && rest <= length) {
                double t = rest / length;
                return new double[] {a.x + t * (b.x - a.x), a.y + t * (b.y - a.y), (b.x - a.x) / length, (b.y - a.y) / length};
            }
            rest -= length;
        }
        return new double[] {points.get(0).x, points.get(0).y, 1, 0};
    }

    // ==================== Selection and gestures ====================

    private Hit hitAt(double x, double y) {
        Hit best = null;
        for (Hit hit : hits) {
            if (hit.area.contains(x, y) && (best == null || hit.kind >= best.kind)) {
                best = hit;
            }
        }
        return best;
    }

    private ViewLocation locationAt(double x, double y) {
        ViewLocation found = null;
        for (ViewLocation location : locations.values()) {
            if (inside(location, x, y)) {
                found = location;
            }
        }
        return found;
    }

    /** Selects at most one thing and reports it; committers only in edit mode. */
    private void select(ViewLocation location, ViewTransition transition, List<ViewTransition> group) {
        selectedLocation = location;
        selectedTransition = transition;
        selectedGroup = group;
        boolean edit = editMode.get();
        onLocationSelected.accept(location, location != null && edit ? committer(location) : null);
        onTransitionSelected.accept(transition, transition != null && edit ? committer(transition) : null);
        onGroupSelected.accept(group);
        requestRedraw();
    }

    /** Selects what a press on an edge picks: a label line's transition, a single edge, or the multiline. */
    private void selectEdge(Hit hit) {
        if (hit.kind == LABEL || hit.members.size() == 1) {
            select(null, hit.kind == LABEL ? (ViewTransition) hit.element : hit.members.get(0), null);
        } else {
            select(null, null, hit.members);
        }
    }

    /**
     * The label committer of a location or transition. It records the change for undo, which
     * also marks the tab modified; repeating the current label does nothing.
     */
    private Consumer<String> committer(Object element) {
        return label -> {
            String old = editText(element);
            if (label == null || label.equals(old)) {
                return;
            }
            String before = old == null ? "" : old;
            applyLabel(element, label);
            viewModel.getEditHistory().record(() -> applyLabel(element, before), () -> applyLabel(element, label));
        };
    }

    private String editText(Object element) {
        return element instanceof ViewLocation
                ? ViewLabelFormatter.formatLocationEditText(viewModel.getModelType(), ((ViewLocation) element).getLocation())
                : ViewLabelFormatter.formatTransitionEditText(viewModel.getModelType(), ((ViewTransition) element).getTransition());
    }

    private void applyLabel(Object element, String label) {
        if (element instanceof ViewLocation) {
            ViewLocation location = (ViewLocation) element;
            viewModel.setLocationLabel(location.getId(), label);
            boolean invalid = !viewModel.isLocationLabelValid(label);
            location.labelInvalidProperty().set(invalid);
            location.invalidProperty().set(invalid || location.nonDeterministicProperty().get());
        } else {
            ViewTransition transition = (ViewTransition) element;
            viewModel.setTransitionLabel(transition, label);
            transition.labelInvalidProperty().set(!viewModel.isTransitionLabelValid(label));
            viewModel.revalidateSourceNonDeterminism(transition.getTransition().getSource().getId());
        }
        requestRedraw();
    }

    /** Opens the inline label editor at (x, y); Enter or leaving it commits, Escape cancels. */
    private void editLabel(Object element, double x, double y) {
        if (closeEditor != null) {
            closeEditor.run();
        }
        boolean isLocation = element instanceof ViewLocation;
        String text = editText(element);
        TextField field = new TextField(text == null ? "" : text);
        field.setPrefColumnCount(Math.max(8, field.getText().length()));
        field.relocate(x - 60, y - 12);
        field.textProperty().addListener((observable, was, is) -> field.setStyle(
                (isLocation ? viewModel.isLocationLabelValid(is) : viewModel.isTransitionLabelValid(is))
                        ? "" : "-fx-text-fill: red; -fx-border-color: red;"));
        // The selection is reported again after a commit, so the Properties panel shows the new label.
        Consumer<String> commit = committer(element).andThen(label -> select(selectedLocation, selectedTransition, selectedGroup));
        closeEditor = () -> {
            closeEditor = null;
            getChildren().remove(field);
        };
        Runnable close = closeEditor;
        field.setOnAction(event -> {
            close.run();
            commit.accept(field.getText());
        });
        field.focusedProperty().addListener((observable, was, focused) -> {
            if (!focused && getChildren().contains(field)) {
                close.run();
                commit.accept(field.getText());
            }
        });
        field.addEventHandler(KeyEvent.KEY_PRESSED, event -> {
            if (event.getCode() == KeyCode.ESCAPE) {
                close.run();
            }
        });
        getChildren().add(field);
        field.requestFocus();
        field.selectAll();
    }

    private boolean mine(Event event) {
        return event.getTarget() == background || event.getTarget() == this;
    }

    private void hover(double x, double y) {
        Hit hit = Double.isNaN(x) ? null : hitAt(x, y);
        ViewLocation location = hit != null && hit.kind == LOCATION ? (ViewLocation) hit.element : null;
        if (location != hoveredLocation) {
            if (hoveredLocation != null) {
                hoveredLocation.hoveredProperty().set(false);
            }
            hoveredLocation = location;
            if (location != null) {
                location.hoveredProperty().set(true);
            }
        }
        // In view mode a multiline's label line shows its own transition while hovered.
        ViewTransition line = !editMode.get() && hit != null && hit.kind == LABEL && hit.members.size() > 1
                ? (ViewTransition) hit.element : null;
        if (line != hoverShown) {
            hoverShown = line;
            onTransitionSelected.accept(line != null ? line : selectedTransition, null);
        }
        setCursor(hit != null ? Cursor.HAND : Cursor.DEFAULT);
        if (pendingSource != null && !Double.isNaN(x)) {
            rubber.getPoints().setAll(pendingSource.xProperty().get(), pendingSource.yProperty().get());
            pendingPoints.forEach(p -> rubber.getPoints().addAll(p.x, p.y));
            rubber.getPoints().addAll(x, y);
        }
    }

    private void pressed(MouseEvent event) {
        if (!mine(event)) {
            return;
        }
        requestFocus();
        // Consumed, or the tab pane would take the focus (for Delete, Escape and the label editor) on the way up.
        event.consume();
        drag = null;
        dragging = false;
        if (event.getButton() != MouseButton.PRIMARY || !editMode.get()) {
            return;
        }
        double x = event.getX(), y = event.getY();
        pressX = x;
        pressY = y;
        pressScreenX = event.getScreenX();
        pressScreenY = event.getScreenY();
        if (addEdgeArmed.get()) {
            addEdgeClick(locationAt(x, y), x, y);
            return;
        }
        Hit hit = hitAt(x, y);
        if (addNodeArmed.get() && hit == null) {
            select(viewModel.addLocationAt(x, y), null, null);
            return;
        }
        if (event.getClickCount() == 2 && hit != null && hit.kind != START && hit.kind != HANDLE
                && (hit.kind != LINE || hit.members.size() == 1)) {
            editLabel(hit.kind == LINE ? hit.members.get(0) : hit.element, x, y);
            return;
        }
        boolean rigid = event.isShiftDown();
        if (hit == null) {
            select(null, null, null);
        } else if (hit.kind == LOCATION) {
            select((ViewLocation) hit.element, null, null);
            drag = moveLocation((ViewLocation) hit.element);
        } else if (hit.kind == START) {
            drag = moveStartArrow((ViewLocation) hit.element);
        } else if (hit.kind == LABEL) {
            selectEdge(hit);
            drag = moveLabel(hit.members, hit.ox, hit.oy);
        } else if (hit.kind == LINE) {
            selectEdge(hit);
            // Dragging the line bends it at the pressed point.
            List<Point> bent = new ArrayList<>(hit.route);
            int segment = nearestSegment(bent, x, y);
            bent.add(segment + 1, new Point(x, y));
            drag = movePoint(hit.members.get(0).getSplinePoints(), bent, segment + 1, rigid);
        } else if (hit.index > 0) {
            ObservableList<Point> spline = hit.members.get(0).getSplinePoints();
            drag = movePoint(spline, new ArrayList<>(spline), hit.index, rigid);
        } else {
            drag = retarget(hit.members, hit.index == 0, hit.route.get(hit.index == 0 ? hit.route.size() - 1 : 0), rigid);
        }
    }

    /** View mode: a click steps an enabled transition, anything else selects read-only. */
    private void clicked(MouseEvent event) {
        if (editMode.get() || !mine(event) || event.getButton() != MouseButton.PRIMARY || !event.isStillSincePress()) {
            return;
        }
        Hit hit = hitAt(event.getX(), event.getY());
        if (hit == null || hit.kind == START) {
            select(null, null, null);
        } else if (hit.kind == LOCATION) {
            select((ViewLocation) hit.element, null, null);
        } else {
            // A multiline's line selects the group; its label lines step their own transition.
            ViewTransition picked = hit.kind == LABEL ? (ViewTransition) hit.element
                    : hit.members.size() == 1 ? hit.members.get(0) : null;
            if (picked != null && picked.enabledProperty().get()) {
                onTransitionClicked.accept(picked);
            } else {
                selectEdge(hit);
            }
        }
    }

    private void addEdgeClick(ViewLocation location, double x, double y) {
        if (pendingSource == null) {
            if (location != null) {
                pendingSource = location;
                pendingEdgeActive.set(true);
            }
        } else if (location == null) {
            pendingPoints.add(new Point(x, y));
        } else {
            ViewTransition transition = viewModel.addTransition(pendingSource.getId(), location.getId(),
                    new ArrayList<>(pendingPoints));
            cancelPending();
            select(null, transition, null);
        }
    }

    private void cancelPending() {
        pendingSource = null;
        pendingPoints.clear();
        rubber.getPoints().clear();
        pendingEdgeActive.set(false);
    }

    private void deleteSelection() {
        if (selectedLocation != null) {
            viewModel.deleteLocation(selectedLocation.getId());
        } else if (selectedTransition != null) {
            viewModel.deleteTransition(selectedTransition);
        } else if (selectedGroup != null) {
            selectedGroup.forEach(viewModel::deleteTransition);
        } else {
            return;
        }
        select(null, null, null);
    }

    /** Moves a location; the ends of its splines follow, the rest of each spline falling off. */
    private Drag moveLocation(ViewLocation location) {
        double ox = location.xProperty().get(), oy = location.yProperty().get();
        Map<ObservableList<Point>, List<Point>> before = new IdentityHashMap<>(), after = new IdentityHashMap<>();
        Map<ObservableList<Point>, Integer> ends = new IdentityHashMap<>();
        for (ViewTransition transition : transitions) {
            ObservableList<Point> points = transition.getSplinePoints();
            boolean from = transition.getTransition().getSource().getId().equals(location.getId());
            boolean to = transition.getTransition().getDestination().getId().equals(location.getId());
            if (!points.isEmpty() && (from || to)) {
                before.put(points, new ArrayList<>(points));
                // A self-loop moves whole.
                ends.put(points, from && to ? -1 : from ? 0 : points.size() - 1);
            }
        }
        return (x, y, done) -> {
            double dx = x - pressX, dy = y - pressY;
            location.xProperty().set(ox + dx);
            location.yProperty().set(oy + dy);
            before.forEach((points, old) -> {
                int end = ends.get(points);
                List<Point> moved = end >= 0
                        ? Point.withEndpointFalloff(old, end, new Point(old.get(end).x + dx, old.get(end).y + dy))
                        : old.stream().map(p -> new Point(p.x + dx, p.y + dy)).collect(Collectors.toList());
                points.setAll(moved);
                after.put(points, moved);
            });
            if (done) {
                viewModel.getEditHistory().record(() -> {
                    location.xProperty().set(ox);
                    location.yProperty().set(oy);
                    before.forEach((points, old) -> points.setAll(old));
                }, () -> {
                    location.xProperty().set(ox + dx);
                    location.yProperty().set(oy + dy);
                    after.forEach((points, moved) -> points.setAll(moved));
                });
            }
        };
    }

    /**
     * Moves point {@code index} of {@code start} to the pointer, the others falling off (or
     * staying with {@code rigid}), into {@code points}.
     */
    private Drag movePoint(ObservableList<Point> points, List<Point> start, int index, boolean rigid) {
        List<Point> before = new ArrayList<>(points);
        return (x, y, done) -> {
            Point p = new Point(x, y);
            List<Point> after = rigid ? Point.withEndpointMoved(start, index, p) : Point.withInteriorPointFalloff(start, index, p);
            points.setAll(after);
            if (done) {
                viewModel.getEditHistory().record(() -> points.setAll(before), () -> points.setAll(after));
            }
        };
    }

    /** Drags an edge's end; dropped on a location, the edge (or multiline) is retargeted there. */
    private Drag retarget(List<ViewTransition> members, boolean source, Point fixed, boolean rigid) {
        return (x, y, done) -> {
            rubber.getPoints().setAll(fixed.x, fixed.y, x, y);
            if (!done) {
                return;
            }
            rubber.getPoints().clear();
            ViewLocation target = locationAt(x, y);
            if (target == null) {
                return;
            }
            int[] indices = members.stream().mapToInt(transitions::indexOf).filter(i -> i >= 0).toArray();
            if (members.size() == 1 && source) {
                viewModel.retargetTransitionSource(members.get(0), target.getId(), x, y, rigid);
            } else if (members.size() == 1) {
                viewModel.retargetTransitionDestination(members.get(0), target.getId(), x, y, rigid);
            } else if (source) {
                viewModel.retargetTransitionGroupSource(members, target.getId(), x, y, rigid);
            } else {
                viewModel.retargetTransitionGroupDestination(members, target.getId(), x, y, rigid);
            }
            // The retargeted transitions were replaced in place; select the replacements.
            List<ViewTransition> moved = new ArrayList<>();
            for (int i : indices) {
                moved.add(transitions.get(i));
            }
            if (moved.size() == 1) {
                select(null, moved.get(0), null);
            } else {
                select(null, null, moved.isEmpty() ? null : moved);
            }
        };
    }

    /** Drags the start arrow's tail; dropped on another location, the start moves there. */
    private Drag moveStartArrow(ViewLocation start) {
        double oldAngle = start.startArrowAngleProperty().get(), oldLength = start.startArrowLengthProperty().get();
        return (x, y, done) -> {
            double angle = Math.atan2(y - start.yProperty().get(), x - start.xProperty().get());
            Point tip = boundaryAt(start, angle);
            double length = Math.max(8, Math.hypot(x - tip.x, y - tip.y));
            ViewLocation target = done ? locationAt(x, y) : null;
            // The old values are back before the edit is recorded, so undo restores them.
            start.startArrowAngleProperty().set(done ? oldAngle : angle);
            start.startArrowLengthProperty().set(done ? oldLength : length);
            if (done && target == null) {
                viewModel.retargetStartLocation(start.getId(), angle, length);
            } else if (done && target != start) {
                viewModel.retargetStartLocation(target.getId(), oldAngle, oldLength);
            }
        };
    }

    /** Drags an edge's label from its shown offset (ox, oy); every member of a multiline follows. */
    private Drag moveLabel(List<ViewTransition> members, double ox, double oy) {
        double[][] before = labelOffsets(members);
        return (x, y, done) -> {
            double nx = ox + x - pressX, ny = oy + y - pressY;
            members.forEach(member -> placeLabel(member, true, nx, ny));
            if (done) {
                viewModel.getEditHistory().record(
                        () -> restoreLabels(members, before),
                        () -> members.forEach(member -> placeLabel(member, true, nx, ny)));
            }
        };
    }

    /** Each member's label placement: manual (1) or not (0), and the manual offsets. */
    private static double[][] labelOffsets(List<ViewTransition> members) {
        return members.stream().map(member -> new double[] {member.labelManuallyPositionedProperty().get() ? 1 : 0,
            member.labelManualOffsetXProperty().get(), member.labelManualOffsetYProperty().get()})
                .toArray(double[][]::new);
    }

    private static void restoreLabels(List<ViewTransition> members, double[][] offsets) {
        for (int i = 0; i < members.size(); i++) {
            placeLabel(members.get(i), offsets[i][0] != 0, offsets[i][1], offsets[i][2]);
        }
    }

    private static void placeLabel(ViewTransition transition, boolean manual, double x, double y) {
        transition.labelManuallyPositionedProperty().set(manual);
        transition.labelManualOffsetXProperty().set(x);
        transition.labelManualOffsetYProperty().set(y);
    }

    private static MenuItem item(String text, Runnable action) {
        MenuItem item = new MenuItem(text);
        item.setOnAction(event -> action.run());
        return item;
    }

    /** Edit mode's context menus: on a location, on an edge or label, or on empty space. */
    private void contextMenu(ContextMenuEvent event) {
        if (menu != null) {
            menu.hide();
        }
        if (!editMode.get() || !mine(event)) {
            return;
        }
        event.consume();
        double x = event.getX(), y = event.getY();
        Hit hit = hitAt(x, y);
        menu = new ContextMenu();
        if (hit == null || hit.kind == START) {
            menu.getItems().add(item("Add Node Here", () -> select(viewModel.addLocationAt(x, y), null, null)));
        } else if (hit.kind == LOCATION) {
            ViewLocation location = (ViewLocation) hit.element;
            String id = location.getId();
            select(location, null, null);
            // Shape and accepting changes re-report the selection so the Properties panel follows.
            Runnable reselect = () -> select(location, null, null);
            menu.getItems().addAll(item("Edit Label", () -> editLabel(location, x, y)),
                    item("Set as Start", () -> viewModel.setStartLocation(id)));
            if (viewModel.isLocationAcceptingMarked()) {
                CheckMenuItem accepting = new CheckMenuItem("Accepting");
                accepting.setSelected(location.acceptingProperty().get());
                accepting.setOnAction(e -> {
                    viewModel.toggleAccepting(id);
                    reselect.run();
                });
                menu.getItems().add(accepting);
            }
            Menu shapes = new Menu("Shape");
            shapes.getItems().add(item("Default", () -> {
                viewModel.setLocationShape(id, null);
                reselect.run();
            }));
            for (LocationShape shape : LocationShape.values()) {
                shapes.getItems().add(item(shape.displayName(), () -> {
                    viewModel.setLocationShape(id, shape);
                    reselect.run();
                }));
            }
            menu.getItems().addAll(shapes, item("Delete", this::deleteSelection));
        } else {
            selectEdge(hit);
            List<ViewTransition> members = hit.members;
            ViewTransition transition = hit.kind == LABEL ? (ViewTransition) hit.element
                    : members.size() == 1 ? members.get(0) : null;
            if (transition != null) {
                menu.getItems().add(item("Edit Label", () -> editLabel(transition, x, y)));
            }
            if (members.get(0).labelManuallyPositionedProperty().get()) {
                menu.getItems().add(item("Reset Label Position", () -> {
                    double[][] before = labelOffsets(members);
                    members.forEach(member -> member.labelManuallyPositionedProperty().set(false));
                    viewModel.getEditHistory().record(() -> restoreLabels(members, before),
                            () -> members.forEach(member -> member.labelManuallyPositionedProperty().set(false)));
                }));
            }
            menu.getItems().add(item("Delete", this::deleteSelection));
        }
        menu.show(this, event.getScreenX(), event.getScreenY());
    }
}
