/*
 * Keeps the editable, simulatable GUI state for one state-machine or graph model, built either
 * from a DOT file or empty for a given model type. A file is parsed into a presentation model and
 * laid out. Its locations and transitions are mirrored into an observable map and list of
 * ViewLocation and ViewTransition objects, which the canvas watches. Each undoable edit changes
 * those collections and records an undo/redo pair on the EditHistory; any history change drops the
 * cached dead-lock result. validate() parses every label into a best-effort presentation model,
 * flags malformed labels and non-determinism, and rebuilds the ModelWalker, which saving and
 * simulation then use. Simulation steps move the walker and append TraceStep rows, and a trace
 * cursor, on any jump, resets the walker and replays the rows before the new position.
 */
package statemachine.gui.viewmodel;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableSetMultimap;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Deque;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Random;
import java.util.Set;
import java.util.stream.Collectors;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.collections.ObservableMap;

import statemachine.gui.AppSettings;
import statemachine.gui.layout.DiagramLayout;
import statemachine.gui.layout.EdgeLayout;
import statemachine.gui.layout.LayoutLoader;
import statemachine.gui.layout.LocationShape;
import statemachine.gui.layout.LytFormat;
import statemachine.gui.layout.NodeLayout;
import statemachine.gui.layout.Point;
import statemachine.gui.view.ViewLabelFormatter;
import statemachine.model.algorithm.DetermineCanonicalGraph;
import statemachine.model.algorithm.DetermineDeadLocks;
import statemachine.model.conversion.serialization.ModelType;
import statemachine.model.conversion.serialization.ModelTypeDetector;
import statemachine.model.conversion.serialization.parse.label.IaLabelParser;
import statemachine.model.conversion.serialization.parse.label.LtsLabelParser;
import statemachine.model.conversion.serialization.parse.label.MealyLabelParser;
import statemachine.model.conversion.serialization.parse.label.MooreLabelParser;
import statemachine.model.conversion.serialization.parse.transition.InputTransitionParser;
import statemachine.model.elements.action.BaseActionType;
import statemachine.model.elements.action.InputAction;
import statemachine.model.elements.action.OutputAction;
import statemachine.model.elements.location.GraphLocation;
import statemachine.model.elements.transition.DiGraphTransition;
import statemachine.model.fsm.fa.DfaModel;
import statemachine.model.fsm.fa.FaBaseModel;
import statemachine.model.fsm.fa.NfaModel;
import statemachine.model.fsm.ia.IaDetModel;
import statemachine.model.fsm.ia.IaNonDetModel;
import statemachine.model.fsm.lts.LtsDetModel;
import statemachine.model.fsm.lts.LtsNonDetModel;
import statemachine.model.fsm.mealy.MealyDetModel;
import statemachine.model.fsm.mealy.MealyNonDetModel;
import statemachine.model.fsm.mealy.file.Export;
import statemachine.model.fsm.mealy.file.Import;
import statemachine.model.fsm.moore.MooreDetModel;
import statemachine.model.fsm.moore.MooreNonDetModel;
import statemachine.model.graphs.digraph.DiGraphModelInterface;
import statemachine.model.graphs.digraph.MultiDiGraphModel;
import statemachine.model.graphs.graph.MultiGraphModel;
import statemachine.util.Attributes;

/**
 * The two kinds of instance differ: the file constructors parse, lay out and usually build a
 * walker, while the type-only constructor leaves presentationModel, walker and both start ids
 * null, so its locations exist only once the user adds them.
 */
public final class ViewModel {

    /**
     * Fixed for the life of the instance; parsing, label validation, placeholder labels, rendering
     * and step descriptions all branch on it.
     */
    private final ModelType modelType;

    /**
     * The model as imported; null for an empty model. After construction it is read only as the
     * fallback in currentPresentationModel and by the layout renderer.
     */
    private final MultiDiGraphModel presentationModel;

    /**
     * Null for graph and digraph models until linkWalker or validate builds one, for empty models
     * until a successful validate, and after deleteLocation removes the trace start. stepInput,
     * stepOutput, stepTransition and compareWith dereference it directly, so they may only be
     * called while a walker exists.
     */
    private ModelWalker walker;

    /**
     * Starts true. deactivateWalker sets it false, and while it is false the alphabet and
     * enabled-action getters report empty sets and jumpToPosition does nothing.
     */
    private final BooleanProperty simulationRunning = new SimpleBooleanProperty(true);

    /**
     * Tells the UI whether the walker is attached; the file constructor sets it when a walker was
     * built, adoptWalker copies simulationRunning into it, and deactivateWalker clears it.
     */
    private final BooleanProperty walkerLinked = new SimpleBooleanProperty(false);

    /**
     * A LinkedHashMap, so validation messages, dead-lock marking and the saved layout follow the
     * order in which locations were parsed or added; a location put back by undo goes to the end.
     */
    private final ObservableMap<String, ViewLocation> viewLocationsById =
            FXCollections.observableMap(new LinkedHashMap<>());

    /**
     * Order matters: undo entries address members by index, and parallel-group resolution and
     * transition lookups take the first match in list order.
     */
    private final ObservableList<ViewTransition> viewTransitions =
            FXCollections.observableArrayList();

    /**
     * Recorded simulation rows; rows at or after tracePosition are "future" rows that a matching
     * step jumps onto and a differing step truncates.
     */
    private final ObservableList<TraceStep> traceSteps = FXCollections.observableArrayList();

    // One read-only wrapper each: a listener added to a wrapper lives only as long as the wrapper.
    private final ObservableMap<String, ViewLocation> readOnlyViewLocationsById = FXCollections.unmodifiableObservableMap(viewLocationsById);

    /**
     * Handed out by getViewTransitions as the same instance every time, so listeners added to it
     * stay attached.
     */
    private final ObservableList<ViewTransition> readOnlyViewTransitions = FXCollections.unmodifiableObservableList(viewTransitions);

    /**
     * Number of trace rows currently applied to the walker, always between 0 and
     * traceSteps.size(); the walker's location is what replaying rows 0 to tracePosition-1 from
     * the start gives.
     */
    private final IntegerProperty tracePosition = new SimpleIntegerProperty(0);

    /**
     * Start location of the edited model, written into the validated model and changed only
     * through undoable edits; it is independent of the simulation's traceStartLocationId.
     */
    private final ObjectProperty<String> startLocationId = new SimpleObjectProperty<>();

    /**
     * Where simulation starts. Unlike startLocationId it is not part of the edit history, and
     * changing it through setTraceStartLocation retargets the walker and drops the trace.
     */
    private final ObjectProperty<String> traceStartLocationId = new SimpleObjectProperty<>();

    /**
     * Set from the loading constructor and by writeToFile and forceWriteToFile;
     * exportValidatedCopy leaves it unchanged, and forgetBackingFilePath clears it.
     */
    private String backingFilePath;
    
    /**
     * Best-effort model built by the most recent validate, even a failed one; saving, walker
     * rebuilding and dead-lock analysis read it through currentPresentationModel.
     */
    private DiGraphModelInterface lastValidatedPresentationModel;

    /**
     * Every undoable edit records an (undo, redo) pair here; its change callback, installed in
     * each constructor, clears the dead-lock cache and turns highlighting off.
     */
    private final EditHistory editHistory = new EditHistory();

    /**
     * One generator passed to every non-deterministic walker this instance builds.
     */
    private final Random random = new Random();

    public ViewModel(String filename) {
        // The model type is inferred from the file by ModelTypeDetector before the main
        // constructor runs.
        this(filename, ModelTypeDetector.detect(filename));
    }

    /**
     * Runtime failures during parsing or walker building are rethrown as DotParseException
     * carrying the file name and model type. The statement order matters: listeners are installed
     * first, the presentation model is assigned before the layout callback reads it, and the
     * walker is built before modelAnalysis is read.
     */
    public ViewModel(String filename, ModelType modelType) {
        
        // Toggling highlighting recomputes or clears the dead-lock markers on every location.
        deadLocksHighlighted.addListener((observable, was, highlighted) -> applyDeadLockMarkers());
        
        // Any recorded edit, undo or redo invalidates the dead-lock result computed for the
        // previous structure.
        editHistory.setOnChange(this::invalidateDeadLockCache);
        
        this.modelType = modelType;
        this.backingFilePath = filename;
        
//        try and parse the file, rethrow any problems as DotParseException
        
        MultiDiGraphModel parsed;
        
        try {
        
            parsed = parseToPresentationModel(modelType, filename);
        
        } catch (RuntimeException ex) {
            
            throw new DotParseException(filename, modelType, ex);
        
        }
        
        this.presentationModel = parsed;

        if (supportsSimulation()) {

//            try and build the walker, rethrow any problems as DotParseException

            try {

                // buildWalker replaces modelAnalysis as a side effect, which the next statement
                // reads.
                this.walker = buildWalker(parsed);

            } catch (RuntimeException ex) {

                throw new DotParseException(filename, modelType, ex);

            }
            
            // A freshly loaded model starts with every property it actually satisfies already
            // declared, so no declared-property warning appears until an edit breaks one.
            modelSpecification = new ModelSpecification(modelAnalysis.getSatisfiedProperties());

        } else {

            // Graph and digraph models get a walker only later, through linkWalker or validate.
            this.walker = null;

        }

        // LayoutLoader receives the file path and renderDotForLayout as a callback; that callback
        // reads presentationModel, so the field has to be assigned before this call.
        DiagramLayout layout = LayoutLoader.load(Paths.get(filename),this::renderDotForLayout);
        buildViewLocations(layout);
        buildViewTransitions(layout);

        if (walker != null) {

            this.walkerLinked.set(true);
            // The walker's current location comes from the same parsed model that filled
            // viewLocationsById, so the lookup finds it; both start ids begin at that location.
            viewLocationsById.get(walker.getCurrentLocationId()).activeProperty().set(true);
            this.startLocationId.set(walker.getCurrentLocationId());
            this.traceStartLocationId.set(walker.getCurrentLocationId());
            
        } else {

            // Without a walker the start ids come from the parsed model's start location; if it
            // has none, both stay null.
            parsed.getStartLocation().ifPresent(location -> {

                this.startLocationId.set(location.getId());
                this.traceStartLocationId.set(location.getId());

            });

        }
        
        // Clears every enabled flag and, when a walker exists, marks the transitions leaving its
        // current location.
        updateEnabledTransitions();

    }

    private boolean supportsSimulation() {
        // True for exactly the types buildWalker handles; graph and digraph walkers come only from
        // buildGraphOrDiGraphWalker.
        return modelType != ModelType.GRAPH && modelType != ModelType.DIGRAPH;
    }

    private static MultiDiGraphModel parseToPresentationModel(ModelType modelType, String filename) {

        // Dispatches to the importer for each type; GRAPH and DIGRAPH share the digraph importer.
        // The default branch throws UnsupportedOperationException, which the calling constructor
        // wraps like any other runtime failure.
        switch (modelType) {

            case MEALY:
                return Import.parseToPresentationModel(filename);

            case MOORE:
                return statemachine.model.fsm.moore.file.Import.parseToPresentationModel(filename);

            case FA:
                return statemachine.model.fsm.fa.file.Import.parseToPresentationModel(filename);

            case IA:
                return statemachine.model.fsm.ia.file.Import.parseToPresentationModel(filename);

            case LTS:
                return statemachine.model.fsm.lts.file.Import.parseToPresentationModel(filename);

            case DIGRAPH:
            case GRAPH:
                return statemachine.model.graphs.digraph.file.Import.parseToPresentationModel(filename);

            default:
                throw new UnsupportedOperationException("GUI support for " + modelType + " models is not implemented yet");

        }

    }

    /**
     * Builds an empty model of the given type. Only the seven listed types are accepted, and any
     * other type throws before a field is set. presentationModel, walker, backing path and both
     * start ids stay null, and modelSpecification keeps its empty declared set.
     */
    public ViewModel(ModelType modelType) {

        // The same listener and history callback as the file constructor, so dead-lock
        // highlighting works on new models too.
        deadLocksHighlighted.addListener((observable, was, highlighted) -> applyDeadLockMarkers());
        editHistory.setOnChange(this::invalidateDeadLockCache);
        
        switch (modelType) {
            case MEALY:
            case MOORE:
            case FA:
            case IA:
            case LTS:
            case DIGRAPH:
            case GRAPH:
                this.modelType = modelType;
                this.presentationModel = null;
                this.walker = null;
                this.backingFilePath = null;
                break;
            default:
                throw new UnsupportedOperationException("GUI support for " + modelType + " models is not implemented yet");

        }

    }

    private void buildViewLocations(DiagramLayout layout) {
        
        // One ViewLocation per parsed location, in the model's iteration order. Layout values are
        // applied only when the layout has a node with the same id; width and height are halved
        // into radii, so a node 54 wide gets radius 27. Each optional field is copied only when
        // non-null, so otherwise the ViewLocation keeps its own default.
        for (GraphLocation location : presentationModel.getLocations()) {
            
            ViewLocation viewLocation = new ViewLocation(location, isLocationBoxShaped());

            NodeLayout nodeLayout = layout.nodes.get(location.getId());
            
            if (nodeLayout != null) {

                viewLocation.xProperty().set(nodeLayout.x);
                viewLocation.yProperty().set(nodeLayout.y);
                viewLocation.setLayoutRadiusX(nodeLayout.width / 2);
                viewLocation.setLayoutRadiusY(nodeLayout.height / 2);

                if (nodeLayout.startArrowAngle != null) {

                    viewLocation.startArrowAngleProperty().set(nodeLayout.startArrowAngle);

                }

                if (nodeLayout.startArrowLength != null) {

                    viewLocation.startArrowLengthProperty().set(nodeLayout.startArrowLength);

                }

                if (nodeLayout.shapeOverride != null) {

                    viewLocation.shapeOverrideProperty().set(nodeLayout.shapeOverride);

                }

            }            
            
            viewLocationsById.put(location.getId(), viewLocation);
            
            
            
        }  
        
    }
    
    /**
     * Matches each parsed transition to a layout edge by its ordered endpoint pair; for example,
     * "a->b" and "b->a" use different queues.
     */
    private void buildViewTransitions(DiagramLayout layout) {

        //Queue the layout edges by source and destination, so each transition
        //takes the next unused edge between the same two locations
        Map<String, Deque<EdgeLayout>> edgesByEndpoints = new HashMap<>();
        // Queued in the order the layout lists edges, so the n-th ungrouped transition between a
        // pair gets the n-th edge between them.
        for (EdgeLayout edge : layout.edges) {

            edgesByEndpoints
                    .computeIfAbsent(endpointsKey(edge.srcId, edge.dstId), k -> new ArrayDeque<>())
                    .add(edge);

        }

        //Groups of parallel transitions reaching the multiline threshold are
        //displayed as a single multi-line edge and share one spline list
        Map<String, List<DiGraphTransition>> multilineGroups = groupTransitionsForMultiline(presentationModel.getModelTransitions());
        // One shared list per group key, created on the first member and reused by the later ones,
        // so every member aliases the same ObservableList instance.
        Map<String, ObservableList<Point>> sharedSplinePointsByGroupKey = new HashMap<>();

        //Match each transition to its layout edge's spline,
        //or assign an empty list if there is none
        for (DiGraphTransition transition : presentationModel.getModelTransitions()) {

            // The key is directional, matching both the edge queues and the multiline groups.
            String key = endpointsKey(transition.getSource().getId(), transition.getDestination().getId());

            if (multilineGroups.containsKey(key)) {

                //Assign each transition in the group the same list of spline points
                ObservableList<Point> sharedSplinePoints = sharedSplinePointsByGroupKey.computeIfAbsent(
                        key,
                        k -> FXCollections.observableArrayList(peekSplinePoints(edgesByEndpoints, k))
                );

                // Because members alias one list, editing a spline point of one member moves the
                // whole drawn group.
                viewTransitions.add(new ViewTransition(transition, sharedSplinePoints));

                continue;

            }

            Deque<EdgeLayout> candidates = edgesByEndpoints.get(key);

            // When the layout has fewer edges for a pair than there are transitions, or none at
            // all, the extra transitions get an empty spline list.
            List<Point> splinePoints = candidates == null || candidates.isEmpty()
                    ? Collections.emptyList()
                    : candidates.poll().points;

            viewTransitions.add(new ViewTransition(transition, splinePoints));

        }

    }

    /**
     * Peeks rather than polls: LayoutLoader is given renderDotForLayout, which draws each group as
     * one merged transition, so a group expects a single edge that all members share.
     */
    private static List<Point> peekSplinePoints(Map<String, Deque<EdgeLayout>> edgesByEndpoints, String key) {

        Deque<EdgeLayout> candidates = edgesByEndpoints.get(key);

        return candidates == null || candidates.isEmpty() ? Collections.emptyList() : candidates.peek().points;

    }

    /**
     * Builds the directional pair key, for example "q0->q1".
     */
    private static String endpointsKey(String srcId, String dstId) {

        return srcId + "->" + dstId;

    }

    /**
     * Groups non-loop transitions by ordered endpoint pair and keeps only groups whose size
     * reaches the multiline threshold, in order of first appearance. For example, with threshold
     * 2, transitions t1 a->b, t2 a->b and t3 b->a give {"a->b": [t1, t2]}; t3 is dropped because
     * its group has one member. Self-loops never form a group.
     */
    public static Map<String, List<DiGraphTransition>> groupTransitionsForMultiline(Collection<DiGraphTransition> transitions) {

        Map<String, List<DiGraphTransition>> byPair = new LinkedHashMap<>();

        for (DiGraphTransition transition : transitions) {

            String srcId = transition.getSource().getId();
            String dstId = transition.getDestination().getId();

            if (srcId.equals(dstId)) continue;

            byPair.computeIfAbsent(endpointsKey(srcId, dstId), k -> new ArrayList<>()).add(transition);

        }

        // removeIf on the values view removes the whole map entry, leaving only groups at or above
        // the threshold.
        byPair.values().removeIf(group -> group.size() < AppSettings.multilineThreshold());

        return byPair;

    }

    /**
     * Builds the model that is rendered for automatic layout. It has every location, one merged
     * transition per multiline group, then the ungrouped transitions, plus the original start
     * location. Because groups are added first, the transition order differs from the presentation
     * model.
     */
    private DiGraphModelInterface buildMultilineMergedModel() {

        //Return this.presentationModel unchanged if there are no groups to merge
        Map<String, List<DiGraphTransition>> groups = groupTransitionsForMultiline(presentationModel.getModelTransitions());

        // With no group to merge, the presentation model itself is returned rather than a copy.
        if (groups.isEmpty()) return presentationModel;

        //For each group, build a single DiGraphTransition with a joined label attribute on a copy of the first member's attributes
        Set<DiGraphTransition> mergedAway = new HashSet<>();

        MultiDiGraphModel.ImmutableBuilder builder = new MultiDiGraphModel.ImmutableBuilder();

        for (GraphLocation location : presentationModel.getLocations()) {

            builder.addLocation(location);

        }

        for (List<DiGraphTransition> group : groups.values()) {

            mergedAway.addAll(group);

            // Every member of a group shares source and destination by construction, so the first
            // member supplies both.
            DiGraphTransition first = group.get(0);

            // Members' display labels are joined with the two-character sequence backslash-n,
            // which DOT reads as a line break. For example, "a/x" and "b/y" give the label
            // a/x\nb/y.
            String mergedLabel = group.stream()
                    .map(member -> {
                        String label = ViewLabelFormatter.format(modelType, member);
                        // A member with no formatted label contributes an empty line, so the
                        // number of lines still equals the number of members.
                        return label == null ? "" : label;
                    })
                    .collect(Collectors.joining("\\n"));

            // The first member's other attributes are copied, and only "label" is overwritten with
            // the joined text.
            Attributes mergedAttributes = new Attributes(first.getAttributes());
            mergedAttributes.put("label", mergedLabel);

            builder.addTransition(new DiGraphTransition(first.getSource(), first.getDestination(), mergedAttributes));

        }

        //Add all non-grouped transitions
        for (DiGraphTransition transition : presentationModel.getModelTransitions()) {

            if (!mergedAway.contains(transition)) {

                builder.addTransition(transition);

            }

        }

        presentationModel.getStartLocation().ifPresent(builder::setStartLocation);

        return builder.build();

    }

    public ModelType getModelType() {

        return modelType;

    }
    
    private ModelAnalysis modelAnalysis = ModelAnalysis.empty();

    private ModelSpecification modelSpecification =
            new ModelSpecification(EnumSet.noneOf(ModelProperty.class));

    public ModelAnalysis getModelAnalysis() {

        // Reflects the last formal model built by a buildXWalker method; it is empty for models
        // that never had one.
        return modelAnalysis;

    }

    public ModelSpecification getModelSpecification() {

        // Holds the properties the user declares; declaredPropertyWarnings compares them against
        // modelAnalysis after each successful validate.
        return modelSpecification;

    }

    public void setDeclaredProperty(ModelProperty property, boolean isDeclared) {

        // An unchanged value returns early, so no empty history entry is recorded.
        if (modelSpecification.isDeclared(property) == isDeclared) {

            return;

        }

        modelSpecification.setDeclared(property, isDeclared);

        // The undo closure sets the opposite of the requested value, which is the value before the
        // edit because equal values returned above.
        editHistory.record(
                () -> modelSpecification.setDeclared(property, !isDeclared),
                () -> modelSpecification.setDeclared(property, isDeclared));

    }

    public ObservableMap<String, ViewLocation> getViewLocationsById() {

        return readOnlyViewLocationsById;

    }

    public ObservableList<ViewTransition> getViewTransitions() {

        return readOnlyViewTransitions;

    }

    public ObservableList<TraceStep> getTraceSteps() {

        // Unlike the two getters above, this creates a new unmodifiable wrapper on every call; a
        // listener is kept only as long as the wrapper it was added to.
        return FXCollections.unmodifiableObservableList(traceSteps);

    }

    public IntegerProperty tracePositionProperty() {

        return tracePosition;

    }

    public int getTracePosition() {

        return tracePosition.get();

    }

    public String getCurrentLocationId() {

        // Null when no walker exists, for example for a graph model that was never linked.
        return walker == null ? null : walker.getCurrentLocationId();

    }

    public ObjectProperty<String> startLocationIdProperty() {

        return startLocationId;

    }

    public String getStartLocationId() {

        return startLocationId.get();

    }

    public ObjectProperty<String> traceStartLocationIdProperty() {

        return traceStartLocationId;

    }

    public String getTraceStartLocationId() {

        return traceStartLocationId.get();

    }
    
    public BooleanProperty walkerLinkedProperty() {

        return walkerLinked;

    }

    public boolean isWalkerLinked() {

        return walkerLinked.get();

    }

    public String getBackingFilePath() {

        return backingFilePath;

    }

    public EditHistory getEditHistory() {

        return editHistory;

    }
    
//----
//
//  location editing
//
//----

    public void setStartLocation(String locationId) {

        // Throws for an unknown id before anything changes, and an id that is already the start
        // returns without recording. Only startLocationId changes; the simulation's trace start
        // and the walker are left alone.
        if (!viewLocationsById.containsKey(locationId)) {

            throw new IllegalArgumentException("no such location: " + locationId);

        }

        String previousStartId = startLocationId.get();

        if (locationId.equals(previousStartId)) {

            return;

        }

        startLocationId.set(locationId);

        // The closures capture the previous id, which may be null, so undoing an edit on a model
        // without a start clears the start again.
        editHistory.record(
                () -> startLocationId.set(previousStartId),
                () -> startLocationId.set(locationId));

    }

    public void setTraceStartLocation(String locationId) {

        // Sets the simulation's start. This is not recorded in the edit history. Without a walker
        // only the id is stored.
        if (!viewLocationsById.containsKey(locationId)) {

            throw new IllegalArgumentException("no such location: " + locationId);

        }

        traceStartLocationId.set(locationId);

        if (walker == null) return;

        //Retarget the walker so resetting jumps to
        //the new start rather than the previous one
        walker.setStartLocation(locationId);

        // Every active flag is cleared rather than only the current one, so exactly one location,
        // or none while stopped, remains active.
        for (ViewLocation viewLocation : viewLocationsById.values()) {

            viewLocation.activeProperty().set(false);

        }

        // While stopped the new start is stored but not shown as active.
        if (simulationRunning.get()) {

            viewLocationsById.get(locationId).activeProperty().set(true);

        }

        // The rows were recorded from the previous start and are dropped together with the cursor.
        traceSteps.clear();
        tracePosition.set(0);

        clearTransitionHighlights();
        // Enabled flags are recomputed for wherever the retargeted walker now stands.
        updateEnabledTransitions();

    }    
    
    public void toggleAccepting(String locationId) {

        // Unknown ids are ignored silently rather than rejected.
        ViewLocation viewLocation = viewLocationsById.get(locationId);

        if (viewLocation == null) return;

        setAccepting(locationId, !viewLocation.acceptingProperty().get());

    }

    public void setAccepting(String locationId, boolean accepting) {

        // Accepting status is stored twice: as the "output" attribute that validation and saving
        // read, and as the property the canvas draws.
        ViewLocation viewLocation = viewLocationsById.get(locationId);

        if (viewLocation == null) return;

        boolean previousAccepting = viewLocation.acceptingProperty().get();

        if (previousAccepting == accepting) return;

        // The attribute value is the name of FaBaseModel.ACCEPT or REJECT, chosen by the flag; for
        // example, marking a location accepting writes ACCEPT's name.
        String newOutput = accepting ? FaBaseModel.ACCEPT.getName() : FaBaseModel.REJECT.getName();
        String oldOutput = previousAccepting ? FaBaseModel.ACCEPT.getName() : FaBaseModel.REJECT.getName();

        viewLocation.getLocation().getAttributes().put("output", newOutput);
        viewLocation.acceptingProperty().set(accepting);

        // The undo and redo closures each restore the attribute and the property together, so the
        // two stay in step.
        editHistory.record(
                () -> { viewLocation.getLocation().getAttributes().put("output", oldOutput); viewLocation.acceptingProperty().set(previousAccepting); },
                () -> { viewLocation.getLocation().getAttributes().put("output", newOutput); viewLocation.acceptingProperty().set(accepting); });

    }
    
    public void setLocationShape(String locationId, LocationShape shape) {

        ViewLocation viewLocation = viewLocationsById.get(locationId);

        if (viewLocation == null) return;

        LocationShape previousShape = viewLocation.shapeOverrideProperty().get();

        // Identity comparison is enough because shapes are enum constants; null means no override.
        if (previousShape == shape) return;

        viewLocation.shapeOverrideProperty().set(shape);

        editHistory.record(
                () -> viewLocation.shapeOverrideProperty().set(previousShape),
                () -> viewLocation.shapeOverrideProperty().set(shape));

    }    

    public void retargetStartLocation(String locationId, double newAngle, double newLength) {

        // Moves the start to this location and sets its start-arrow angle and length as one undo
        // step. The arrow values of the previous start location are not touched.
        ViewLocation targetLocation = viewLocationsById.get(locationId);

        if (targetLocation == null) {

            throw new IllegalArgumentException("no such location: " + locationId);

        }

        String previousStartId = startLocationId.get();
        double previousAngle = targetLocation.startArrowAngleProperty().get();
        double previousLength = targetLocation.startArrowLengthProperty().get();

        // It is a no-op only when the location and both arrow values are unchanged, so dragging
        // the arrow of the current start still records an edit.
        if (locationId.equals(previousStartId)
                && previousAngle == newAngle
                && previousLength == newLength) {

            return;

        }

        startLocationId.set(locationId);
        targetLocation.startArrowAngleProperty().set(newAngle);
        targetLocation.startArrowLengthProperty().set(newLength);

        editHistory.record(
                () -> {

                    startLocationId.set(previousStartId);
                    targetLocation.startArrowAngleProperty().set(previousAngle);
                    targetLocation.startArrowLengthProperty().set(previousLength);

                },
                () -> {

                    startLocationId.set(locationId);
                    targetLocation.startArrowAngleProperty().set(newAngle);
                    targetLocation.startArrowLengthProperty().set(newLength);

                });

    }   

    public ViewLocation addLocationAt(double x, double y) {

        // The new location carries only its id; its label and other attributes are set by later
        // edits.
        String id = nextLocationId();

        ViewLocation viewLocation = new ViewLocation(new GraphLocation(id), isLocationBoxShaped());
        viewLocation.xProperty().set(x);
        viewLocation.yProperty().set(y);

        String previousStartId = startLocationId.get();

        // Neither the trace start nor the walker is changed; the location joins simulation only
        // after validate rebuilds the walker.
        viewLocationsById.put(id, viewLocation);

//        The new location becomes the start location if none is set yet
        if (previousStartId == null) {

            // The first location added to an empty model becomes its start.
            startLocationId.set(id);

        }

        // Undo removes the same ViewLocation instance and restores the earlier start, possibly
        // null; redo puts that instance back, so edits made to it after creation survive undo and
        // redo.
        editHistory.record(
                () -> {

                    viewLocationsById.remove(id);
                    startLocationId.set(previousStartId);

                },
                () -> {

                    viewLocationsById.put(id, viewLocation);
                    
                    if (previousStartId == null) {
                        
                        startLocationId.set(id);
                        
                    }

                });

        return viewLocation;

    }

    private String nextLocationId() {

        // Returns the smallest unused id of the form "q"+n; for example, with q0, q1 and q3
        // present it returns "q2". The scan starts at 0 on each call.
        int n = 0;

        while (viewLocationsById.containsKey("q" + n)) {

            n++;

        }

        return "q" + n;

    }    

    private GraphLocation requireLocation(String locationId) {

        // Turns an id into the GraphLocation its view wraps, throwing IllegalArgumentException for
        // unknown ids so callers fail before changing anything.
        ViewLocation viewLocation = viewLocationsById.get(locationId);

        if (viewLocation == null) {

            throw new IllegalArgumentException("no such location: " + locationId);

        }

        return viewLocation.getLocation();

    }

//----
//
//  transition editing
//
//----

    public ViewTransition addTransition(String sourceId, String destinationId) {

        // Without waypoints the new transition either joins a shared line or gets a fanned or
        // empty spline.
        return addTransition(sourceId, destinationId, Collections.emptyList());

    }

    public ViewTransition addTransition(String sourceId, String destinationId, List<Point> interiorWaypoints) {

        // Both ids are resolved first, so an unknown id throws before anything is added.
        GraphLocation source = requireLocation(sourceId);
        GraphLocation destination = requireLocation(destinationId);

        DiGraphTransition transition = new DiGraphTransition(source, destination);
        // A type-specific placeholder label gives the new transition visible text that the user
        // then edits.
        transition.getAttributes().put("label", placeholderTransitionLabel());

        //Joining the shared line of existing same-endpoint transitions ignores
        //any given waypoints
        GroupResolution resolution = resolveEndpointSplinePoints(source, destination, null, 1);

        // A transition that joins a group adopts the shared list, so this list is unused then.
        // Waypoints apply only to non-loop transitions; self-loops fall to the fanned case, which
        // returns an empty list for them.
        List<Point> individualSplinePoints = resolution != null
                ? null
                : !interiorWaypoints.isEmpty() && !sourceId.equals(destinationId)
                        ? splinePointsThroughWaypoints(sourceId, destinationId, interiorWaypoints)
                        : initialSplinePointsFannedFromSiblings(sourceId, destinationId);

        ViewTransition viewTransition = resolution == null
                ? new ViewTransition(transition, individualSplinePoints)
                : new ViewTransition(transition, resolution.sharedSplinePoints);

        // The new transition is appended at the end of the list.
        viewTransitions.add(viewTransition);

        //Re-alias any siblings forced onto the endpoints' new shared line;
        //undo restores each re-aliased sibling in place
        List<Integer> realiasedIndices = new ArrayList<>();
        // Siblings are replaced with new ViewTransition objects aliasing the shared list rather
        // than changed in place, so their indices and old objects are kept for undo.
        List<ViewTransition> realiasedOldMembers = new ArrayList<>();
        List<ViewTransition> realiasedNewMembers = new ArrayList<>();

        if (resolution != null) {

            for (ViewTransition sibling : resolution.otherSiblingsToRealias) {

                int siblingIndex = viewTransitions.indexOf(sibling);

                // A sibling no longer in the list is skipped and not recorded.
                if (siblingIndex < 0) continue;

                ViewTransition siblingReplacement = new ViewTransition(
                        sibling.getTransition(),
                        resolution.sharedSplinePoints);

                realiasedIndices.add(siblingIndex);
                realiasedOldMembers.add(sibling);
                realiasedNewMembers.add(siblingReplacement);

                viewTransitions.set(siblingIndex, siblingReplacement);

            }

        }

        // Undo and redo address siblings by their stored indices, so they assume the list is in
        // the state this edit left it in.
        editHistory.record(
                () -> {

                    for (int i = 0; i < realiasedIndices.size(); i++) {

                        viewTransitions.set(realiasedIndices.get(i), realiasedOldMembers.get(i));

                    }

                    viewTransitions.remove(viewTransition);

                },
                () -> {

                    viewTransitions.add(viewTransition);

                    for (int i = 0; i < realiasedIndices.size(); i++) {

                        viewTransitions.set(realiasedIndices.get(i), realiasedNewMembers.get(i));

                    }

                });

        return viewTransition;

    }

    private static Point locationBoundaryTowards(ViewLocation location, double targetX, double targetY) {

        // Delegates to Point.onLocationBoundaryTowards with the location's centre, radii and
        // box-shape flag, giving the point on the location's outline in the direction of the
        // target.
        return Point.onLocationBoundaryTowards(
                location.xProperty().get(), location.yProperty().get(),
                location.radiusXProperty().get(), location.radiusYProperty().get(),
                location.isBoxShaped(), targetX, targetY);

    }

    //Spline runs from the source boundary point toward the first waypoint, through all waypoints,
    //and from the last waypoint to the destination boundary point
    private List<Point> splinePointsThroughWaypoints(String sourceId, String destinationId, List<Point> waypoints) {

        // The caller passes only non-empty waypoints. The result has waypoints.size()+2 points;
        // for example, one waypoint gives source boundary, waypoint, destination boundary.
        ViewLocation sourceLocation = viewLocationsById.get(sourceId);
        ViewLocation destinationLocation = viewLocationsById.get(destinationId);

        Point firstWaypoint = waypoints.get(0);
        Point lastWaypoint = waypoints.get(waypoints.size() - 1);

        Point sourceBoundary = locationBoundaryTowards(sourceLocation, firstWaypoint.x, firstWaypoint.y);
        Point destinationBoundary = locationBoundaryTowards(destinationLocation, lastWaypoint.x, lastWaypoint.y);

        List<Point> points = new ArrayList<>(waypoints.size() + 2);
        points.add(sourceBoundary);
        points.addAll(waypoints);
        points.add(destinationBoundary);

        return points;

    }

    private String placeholderTransitionLabel() {

        // Mealy and any type not listed fall to "IN/OUT".
        switch (modelType) {

            case MOORE:
            case FA:
                return "INPUT";

            case IA:
                return "?INPUT";

            case LTS:
                return "ACTION";

            case DIGRAPH:
            case GRAPH:
                return "LABEL";

            case MEALY:
            default:
                return "IN/OUT";

        }

    }

    //When transitions already connect these two locations, a newly created parallel transition
    //bends through a middle point offset from the straight line by a multiple of
    //PARALLEL_TRANSITION_FAN_SPACING so it doesn't overlap the existing transitions
    private List<Point> initialSplinePointsFannedFromSiblings(String sourceId, String destinationId) {

        // Self-loops are never fanned and get an empty spline.
        if (sourceId.equals(destinationId)) return Collections.emptyList();

        // Transitions in either direction are counted, so an existing b->a transition also pushes
        // a new a->b transition sideways.
        long existingCount = viewTransitions.stream()
                .filter(t -> connectsSameLocations(t, sourceId, destinationId))
                .count();

        // The first transition between two locations gets an empty spline.
        if (existingCount == 0) return Collections.emptyList();

        ViewLocation sourceLocation = viewLocationsById.get(sourceId);
        ViewLocation destinationLocation = viewLocationsById.get(destinationId);

        double sourceX = sourceLocation.xProperty().get();
        double sourceY = sourceLocation.yProperty().get();
        double destinationX = destinationLocation.xProperty().get();
        double destinationY = destinationLocation.yProperty().get();

        double length = Math.hypot(destinationX - sourceX, destinationY - sourceY);

        // Coincident centres would give a zero-length direction and a division by zero below, so
        // an empty spline is returned instead.
        if (length == 0) return Collections.emptyList();

        double unitX = (destinationX - sourceX) / length;
        double unitY = (destinationY - sourceY) / length;

        Point sourceBoundary = locationBoundaryTowards(sourceLocation, destinationX, destinationY);
        Point destinationBoundary = locationBoundaryTowards(destinationLocation, sourceX, sourceY);

        // The bend is placed relative to the midpoint between the two outline points rather than
        // between the centres.
        double midX = (sourceBoundary.x + destinationBoundary.x) / 2;
        double midY = (sourceBoundary.y + destinationBoundary.y) / 2;

        // This rotates the unit direction by 90 degrees, so a->b and b->a transitions fan out to
        // opposite sides.
        double perpX = -unitY;
        double perpY = unitX;

        // The offset grows with the number already present; for example, two existing transitions
        // put the middle point 50 units to the side of the midpoint.
        double offset = PARALLEL_TRANSITION_FAN_SPACING * existingCount;

        Point interior = new Point(midX + perpX * offset, midY + perpY * offset);

        return ImmutableList.of(sourceBoundary, interior, destinationBoundary);

    }

    private static boolean connectsSameLocations(ViewTransition transition, String locationIdA, String locationIdB) {

        // The test ignores direction: a->b and b->a both count as connecting a and b.
        String source = transition.getTransition().getSource().getId();
        String destination = transition.getTransition().getDestination().getId();

        return (source.equals(locationIdA) && destination.equals(locationIdB))
                || (source.equals(locationIdB) && destination.equals(locationIdA));

    }

    /**
     * Spacing between successive fanned parallel transitions, in the canvas's coordinate units.
     */
    public static final double PARALLEL_TRANSITION_FAN_SPACING = 25;

    /**
     * Result of resolveEndpointSplinePoints: the list that the placed transitions should alias,
     * and the existing siblings that must be replaced to alias it too. That sibling list is empty
     * when the siblings already share the list.
     */
    private static final class GroupResolution {

        final ObservableList<Point> sharedSplinePoints;

        final List<ViewTransition> otherSiblingsToRealias;

        private GroupResolution(ObservableList<Point> sharedSplinePoints, List<ViewTransition> otherSiblingsToRealias) {

            this.sharedSplinePoints = sharedSplinePoints;
            this.otherSiblingsToRealias = otherSiblingsToRealias;

        }

    }

    private static double splineLength(List<Point> points) {

        // Sums the segment lengths of a polyline; for example, (0,0), (3,4), (3,10) gives 5 + 6 =
        // 11. Fewer than two points give 0.
        double total = 0;

        for (int i = 1; i < points.size(); i++) {

            total += Math.hypot(points.get(i).x - points.get(i - 1).x, points.get(i).y - points.get(i - 1).y);

        }

        return total;

    }

    //Returns the shared spline-points list a merged parallel line must adopt: the first
    //same-endpoint sibling's when two or more already share it, the shortest existing
    //sibling's when the merged count reaches the multiline threshold, or null to keep
    //individual splines
    private GroupResolution resolveEndpointSplinePoints(GraphLocation newSource, GraphLocation newDestination,
            Collection<ViewTransition> beingPlaced, int placingCount) {

        // Self-loops never join a shared line.
        if (newSource.getId().equals(newDestination.getId())) return null;

        List<ViewTransition> siblings = new ArrayList<>();

        // Siblings must match the new endpoints in direction. Transitions being placed are
        // excluded so a retargeted transition never counts as its own sibling.
        for (ViewTransition candidate : viewTransitions) {

            if (beingPlaced != null && beingPlaced.contains(candidate)) continue;

            if (!candidate.getTransition().getSource().getId().equals(newSource.getId())) continue;

            if (!candidate.getTransition().getDestination().getId().equals(newDestination.getId())) continue;

            siblings.add(candidate);

        }

        if (siblings.isEmpty()) return null;

        // Only the first sibling's list is checked for sharing; siblings are compared by list
        // identity, not by content.
        ObservableList<Point> firstSiblingPoints = siblings.get(0).getSplinePoints();

        long sharingFirst = siblings.stream()
                .filter(s -> s.getSplinePoints() == firstSiblingPoints)
                .count();

        // When two or more siblings already alias the list, the group exists and the placed
        // transitions simply join it.
        if (sharingFirst >= 2) {

            return new GroupResolution(firstSiblingPoints, Collections.emptyList());

        }

        // The threshold counts both existing siblings and the transitions being placed. For
        // example, with threshold 3, two separate siblings plus one new transition give 3, which
        // forms a group.
        if (siblings.size() + placingCount < AppSettings.multilineThreshold()) return null;

        // The template is the sibling with the shortest spline, and ties keep the earliest. An
        // empty spline has length 0, so it always wins.
        ViewTransition template = siblings.get(0);
        double shortestLength = splineLength(template.getSplinePoints());

        for (ViewTransition sibling : siblings.subList(1, siblings.size())) {

            double length = splineLength(sibling.getSplinePoints());

            if (length < shortestLength) {

                template = sibling;
                shortestLength = length;

            }

        }

        // The template already owns the shared list, so only the other siblings need re-aliasing.
        List<ViewTransition> others = new ArrayList<>(siblings);
        others.remove(template);

        return new GroupResolution(template.getSplinePoints(), others);

    }

    public void deleteTransition(ViewTransition viewTransition) {

        // An unknown transition is ignored. Undo reinserts it at its old index, and redo removes
        // it by identity.
        int index = viewTransitions.indexOf(viewTransition);

        if (index < 0) return;

        viewTransitions.remove(index);

        editHistory.record(
                () -> viewTransitions.add(index, viewTransition),
                () -> viewTransitions.remove(viewTransition));

    }

    public void retargetTransitionSource(ViewTransition viewTransition, String newSourceId,
            double dropX, double dropY, boolean rigid) {

        // The new source is resolved first, so an unknown id throws before anything changes; the
        // destination is kept.
        replaceTransitionEndpoint(viewTransition, requireLocation(newSourceId),
                viewTransition.getTransition().getDestination(), true, dropX, dropY, rigid);

    }

    public void retargetTransitionDestination(ViewTransition viewTransition, String newDestinationId,
            double dropX, double dropY, boolean rigid) {

        // The new destination is resolved first, so an unknown id throws before anything changes;
        // the source is kept.
        replaceTransitionEndpoint(viewTransition, viewTransition.getTransition().getSource(),
                requireLocation(newDestinationId), false, dropX, dropY, rigid);

    }

    //Endpoint changes re-run the parallel-group join check: joining the target endpoints' group
    //adopts the shared list (and re-aliases *other* siblings still on their individual lists);
    //otherwise the retargeted transition keeps its own adjusted spline
    private void replaceTransitionEndpoint(ViewTransition viewTransition, GraphLocation newSource,
            GraphLocation newDestination, boolean isSource, double dropX, double dropY, boolean rigid) {

        // Transitions not in the list are ignored.
        int index = viewTransitions.indexOf(viewTransition);

        if (index < 0) return;

        // A new DiGraphTransition with the new endpoints replaces the old one, carrying over the
        // old transition's attributes.
        DiGraphTransition newTransition = new DiGraphTransition(newSource, newDestination,
                viewTransition.getTransition().getAttributes());

        List<Point> oldSplinePoints = viewTransition.getSplinePoints();

        List<Point> splinePoints;

        // An empty spline stays empty.
        if (oldSplinePoints.isEmpty()) {

            splinePoints = Collections.emptyList();

        } else {

            ViewLocation retargetedLocation = viewLocationsById.get(
                    isSource ? newSource.getId() : newDestination.getId());

            // The moved end is pinned to the new location's outline in the direction of the drop
            // point.
            Point newBoundary = locationBoundaryTowards(retargetedLocation, dropX, dropY);

            // Index 0 is the source end, and the last index is the destination end.
            int splineIndex = isSource ? 0 : oldSplinePoints.size() - 1;

            // With rigid set, Point.withEndpointMoved is used, otherwise
            // Point.withEndpointFalloff; both receive the old points, the end index and the new
            // boundary point.
            splinePoints = rigid
                    ? Point.withEndpointMoved(oldSplinePoints, splineIndex, newBoundary)
                    : Point.withEndpointFalloff(oldSplinePoints, splineIndex, newBoundary);

        }

        // The retargeted transition is excluded from its own sibling search and counted once
        // toward the threshold.
        GroupResolution resolution = resolveEndpointSplinePoints(newSource, newDestination,
                Collections.singletonList(viewTransition), 1);

        // When the transition joins a group, the spline computed above is discarded in favour of
        // the shared list.
        ViewTransition replacement = resolution == null
                ? new ViewTransition(newTransition, splinePoints)
                : new ViewTransition(newTransition, resolution.sharedSplinePoints);

        List<Integer> indices = new ArrayList<>();
        List<ViewTransition> oldMembers = new ArrayList<>();
        List<ViewTransition> newMembers = new ArrayList<>();

        indices.add(index);
        oldMembers.add(viewTransition);
        newMembers.add(replacement);

        if (resolution != null) {

            for (ViewTransition sibling : resolution.otherSiblingsToRealias) {

                int siblingIndex = viewTransitions.indexOf(sibling);

                if (siblingIndex < 0) continue;

                ViewTransition siblingReplacement = new ViewTransition(
                        sibling.getTransition(),
                        resolution.sharedSplinePoints);

                indices.add(siblingIndex);
                oldMembers.add(sibling);
                newMembers.add(siblingReplacement);

            }

        }

        // All replacements are collected first and then applied with set, which does not shift
        // indices, so the recorded indices stay valid for undo.
        for (int i = 0; i < indices.size(); i++) {

            viewTransitions.set(indices.get(i), newMembers.get(i));

        }

        editHistory.record(
                () -> {

                    for (int i = 0; i < indices.size(); i++) {

                        viewTransitions.set(indices.get(i), oldMembers.get(i));

                    }

                },
                () -> {

                    for (int i = 0; i < indices.size(); i++) {

                        viewTransitions.set(indices.get(i), newMembers.get(i));

                    }

                });

    }

    public void retargetTransitionGroupSource(List<ViewTransition> group, String newSourceId,
            double dropX, double dropY, boolean rigid) {

        // Only the source changes; a null destination argument tells retargetTransitionGroup to
        // keep each member's destination.
        retargetTransitionGroup(group, requireLocation(newSourceId), null, dropX, dropY, rigid);

    }

    public void retargetTransitionGroupDestination(List<ViewTransition> group, String newDestinationId,
            double dropX, double dropY, boolean rigid) {

        // Only the destination changes; a null source argument tells retargetTransitionGroup to
        // keep each member's source.
        retargetTransitionGroup(group, null, requireLocation(newDestinationId), dropX, dropY, rigid);

    }

    private void retargetTransitionGroup(List<ViewTransition> group, GraphLocation forcedNewSource,
            GraphLocation forcedNewDestination, double dropX, double dropY, boolean rigid) {

        // Exactly one of the two forced endpoints is non-null, and that one decides which end
        // moves. The group's members are assumed to share endpoints, because the first member
        // supplies the unforced end for the join check.
        if (group.isEmpty()) return;

        boolean isSource = forcedNewSource != null;
        ViewTransition firstMember = group.get(0);

        GraphLocation finalSource = isSource ? forcedNewSource : firstMember.getTransition().getSource();
        GraphLocation finalDestination = isSource ? firstMember.getTransition().getDestination() : forcedNewDestination;

        //The adjusted spline is computed from the first member's points into a new list
        //that all members of the group then share
        List<Point> sharedOldPoints = firstMember.getSplinePoints();

        // A new list is made even when the old spline is empty, so after the drop the members
        // alias a list separate from the one they shared before.
        ObservableList<Point> fallbackNewPoints;

        if (sharedOldPoints.isEmpty()) {

            fallbackNewPoints = FXCollections.observableArrayList();

        } else {

            ViewLocation retargetedLocation = viewLocationsById.get(
                    isSource ? forcedNewSource.getId() : forcedNewDestination.getId());

            Point newBoundary = locationBoundaryTowards(retargetedLocation, dropX, dropY);

            int splineIndex = isSource ? 0 : sharedOldPoints.size() - 1;

            List<Point> computed = rigid
                    ? Point.withEndpointMoved(sharedOldPoints, splineIndex, newBoundary)
                    : Point.withEndpointFalloff(sharedOldPoints, splineIndex, newBoundary);

            // The adjusted spline is copied into an ObservableList so that all members can alias
            // and edit the same instance.
            fallbackNewPoints = FXCollections.observableArrayList(computed);

        }

        //A group-drop also ends on the parallel-group join check: joining the target endpoints'
        //group adopts that line, re-aliasing the *whole* grouping in one combined undo step
        GroupResolution resolution = resolveEndpointSplinePoints(
                finalSource, finalDestination, group, group.size());

        // The whole group counts toward the threshold. For example, with threshold 3, dropping a
        // two-member group onto a pair that has one existing transition gives 1 + 2 = 3, so they
        // join.
        ObservableList<Point> sharedNewPoints = resolution == null
                ? fallbackNewPoints
                : resolution.sharedSplinePoints;

        List<Integer> indices = new ArrayList<>();
        List<ViewTransition> oldMembers = new ArrayList<>();
        List<ViewTransition> newMembers = new ArrayList<>();

        for (ViewTransition viewTransition : group) {

            int index = viewTransitions.indexOf(viewTransition);

            // Members that have left the list are skipped.
            if (index < 0) continue;

            // Only the forced end is replaced; each member keeps its own other endpoint, although
            // the spline comes from the first member.
            GraphLocation newSource = isSource ? forcedNewSource : viewTransition.getTransition().getSource();
            GraphLocation newDestination = isSource ? viewTransition.getTransition().getDestination() : forcedNewDestination;

            DiGraphTransition newTransition = new DiGraphTransition(
                    newSource, newDestination, viewTransition.getTransition().getAttributes());

            ViewTransition replacement = new ViewTransition(newTransition, sharedNewPoints);

            indices.add(index);
            oldMembers.add(viewTransition);
            newMembers.add(replacement);

            viewTransitions.set(index, replacement);

        }

        if (resolution != null) {

            for (ViewTransition sibling : resolution.otherSiblingsToRealias) {

                int siblingIndex = viewTransitions.indexOf(sibling);

                if (siblingIndex < 0) continue;

                ViewTransition siblingReplacement = new ViewTransition(
                        sibling.getTransition(),
                        sharedNewPoints);

                indices.add(siblingIndex);
                oldMembers.add(sibling);
                newMembers.add(siblingReplacement);

                viewTransitions.set(siblingIndex, siblingReplacement);

            }

        }

        // Nothing is recorded when no member was found in the list.
        if (indices.isEmpty()) return;

        editHistory.record(
                () -> {

                    for (int i = 0; i < indices.size(); i++) {

                        viewTransitions.set(indices.get(i), oldMembers.get(i));

                    }

                },
                () -> {

                    for (int i = 0; i < indices.size(); i++) {

                        viewTransitions.set(indices.get(i), newMembers.get(i));

                    }

                });

    }    

    public void deleteLocation(String locationId) {

        // Removes the location and every transition touching it, self-loops included, as one undo
        // step. Unknown ids are ignored. The changes to the walker and the trace start are not
        // part of the undo entry.
        ViewLocation removedLocation = viewLocationsById.get(locationId);

        if (removedLocation == null) return;

        viewLocationsById.remove(locationId);

        List<IndexedTransition> removedTransitions = new ArrayList<>();

        // Indices are collected in ascending order before anything is removed, which is what lets
        // undo restore each transition at its original position.
        for (int i = 0; i < viewTransitions.size(); i++) {

            ViewTransition viewTransition = viewTransitions.get(i);

            if (viewTransition.getTransition().getSource().getId().equals(locationId)
                    || viewTransition.getTransition().getDestination().getId().equals(locationId)) {

                removedTransitions.add(new IndexedTransition(i, viewTransition));

            }

        }

        for (IndexedTransition indexed : removedTransitions) {

            // Removal is by object rather than index, because each removal shifts the indices of
            // later transitions.
            viewTransitions.remove(indexed.transition);

        }

        // The walker may not stand on a removed location: it goes back to its start, and when that
        // is removed, it is dropped with the trace start, as validate drops a graph walker.
        if (walker != null && locationId.equals(traceStartLocationId.get())) {

            // With the trace start gone the walker has nowhere to reset to, so it is dropped.
            traceStartLocationId.set(null);
            walker = null;

        } else if (walker != null && locationId.equals(walker.getCurrentLocationId())) {

            // The walker goes back to its start when the location it stood on is removed.
            walker.resetState();

        }

        String previousStartId = startLocationId.get();
        // The model's start is cleared only when the deleted location was the start.
        boolean startWasCleared = locationId.equals(previousStartId);

        if (startWasCleared) {

            startLocationId.set(null);

        }

        // Undo puts the location back, at the end of the map, and reinserts transitions in
        // ascending index order. For example, after removing t1 and t3 from [t0,t1,t2,t3,t4],
        // add(1,t1) then add(3,t3) rebuilds the original list.
        editHistory.record(
                () -> {

                    viewLocationsById.put(locationId, removedLocation);

                    for (IndexedTransition indexed : removedTransitions) {

                        viewTransitions.add(indexed.index, indexed.transition);

                    }

                    if (startWasCleared) {

                        startLocationId.set(previousStartId);

                    }

                },
                () -> {

                    viewLocationsById.remove(locationId);

                    for (IndexedTransition indexed : removedTransitions) {

                        viewTransitions.remove(indexed.transition);

                    }

                    if (startWasCleared) {

                        startLocationId.set(null);

                    }

                });

    }

    private static final class IndexedTransition {

        /**
         * Pairs a removed transition with its index at the time of removal, so that undo can
         * reinsert it in place.
         */
        final int index;
        final ViewTransition transition;

        IndexedTransition(int index, ViewTransition transition) {

            this.index = index;
            this.transition = transition;

        }

    }

    public void setLocationLabel(String locationId, String label) {

        // Writes the raw label attribute in place; it is parsed only later, by validate or the
        // isXValid checks. Nothing is recorded in the edit history.
        ViewLocation viewLocation = viewLocationsById.get(locationId);

        if (viewLocation == null) return;

        viewLocation.getLocation().getAttributes().put("label", label);

    }

    public void setTransitionLabel(ViewTransition viewTransition, String label) {

        // Transitions not in the list are ignored; the raw label is stored without parsing.
        if (!viewTransitions.contains(viewTransition)) return;

        viewTransition.getTransition().getAttributes().put("label", label);

    }    

    public ValidationResult validate() {

        // Markers from the previous run are cleared first, so only current problems stay flagged.
        clearInvalidMarkers();

        // Collects human-readable problems. Any problem makes the result a failure, but the
        // best-effort model is still built and stored.
        List<String> problems = new ArrayList<>();

        // Holds parsed locations where parsing worked and the raw ones where it failed, keyed by
        // id in map order.
        Map<String, GraphLocation> bestEffortLocationsById = new LinkedHashMap<>();

        for (ViewLocation viewLocation : viewLocationsById.values()) {

            GraphLocation location = viewLocation.getLocation();

            try {

                // On success the location may be replaced by a new GraphLocation carrying the
                // parsed attributes.
                location = validateLocationLabel(location);

            } catch (RuntimeException ex) {

                viewLocation.invalidProperty().set(true);
                viewLocation.labelInvalidProperty().set(true);
                problems.add("Location '" + viewLocation.getId() + "': malformed label (" + ex.getMessage() + ")");

            }

            // A failed location keeps its original object, so the best-effort model stays
            // complete.
            bestEffortLocationsById.put(viewLocation.getId(), location);

        }

        List<DiGraphTransition> validatedTransitions = new ArrayList<>();
        List<DiGraphTransition> bestEffortTransitions = new ArrayList<>();
        // Keyed by instance, so each validated transition finds its own ViewTransition however
        // DiGraphTransition defines equality.
        Map<DiGraphTransition, ViewTransition> viewTransitionByValidated = new IdentityHashMap<>();

        for (ViewTransition viewTransition : viewTransitions) {

            DiGraphTransition transition = viewTransition.getTransition();

            try {

                DiGraphTransition validated = validateTransitionLabel(transition);
                validatedTransitions.add(validated);
                viewTransitionByValidated.put(validated, viewTransition);
                bestEffortTransitions.add(validated);

            } catch (RuntimeException ex) {

                viewTransition.invalidProperty().set(true);
                viewTransition.labelInvalidProperty().set(true);
                problems.add("Transition '" + transition.getSource().getId() + "' -> '"
                        + transition.getDestination().getId() + "': malformed label (" + ex.getMessage() + ")");

                // An unparsable transition enters the best-effort model as it is but stays out of
                // the validated list, so it is not checked for non-determinism.
                bestEffortTransitions.add(transition);

            }

        }

        // Only the types with a formal model require a start location.
        if (supportsSimulation() && startLocationId.get() == null) {

            problems.add("no start location is set");

        }

        if (modelType != ModelType.GRAPH && modelType != ModelType.DIGRAPH) {

            collectNonDeterminismProblems(validatedTransitions, viewTransitionByValidated, problems);

        }

        // Built on every run, even when problems were found. A start id missing from the locations
        // yields an empty Optional, because the lookup returns null.
        lastValidatedPresentationModel = new AdHocPresentationModel(
                bestEffortLocationsById.values(),
                bestEffortTransitions,
                Optional.ofNullable(startLocationId.get()).map(bestEffortLocationsById::get));

        if (!problems.isEmpty()) {

            // On failure the walker, the trace start and modelAnalysis are left as they were, and
            // no warnings are returned.
            return ValidationResult.failure(problems, Collections.emptyList());

        }

        if (!supportsSimulation()) {

            //Graph/digraph models have no formal model to build: only the
            //walker is rebuilt from the validated presentation model
            String traceStart = traceStartLocationId.get();

            //A deleted trace-start location is cleared
            if (traceStart != null && !bestEffortLocationsById.containsKey(traceStart)) {

                // The trace start no longer exists, so it is cleared.
                traceStartLocationId.set(null);
                traceStart = null;

            }

            // validate only rebuilds an existing graph walker; creating one is left to linkWalker.
            if (walker == null) {

                return ValidationResult.success(Collections.emptyList());

            }

            if (traceStart == null) {

                //Without a trace-start location the walker is detached
                deactivateWalker();
                // Dropped after deactivateWalker has cleared its markers.
                walker = null;

                return ValidationResult.success(Collections.emptyList());

            }

            try {

                // Rebuilt from the new best-effort model, so structural edits reach the
                // simulation.
                ModelWalker newWalker = buildGraphOrDiGraphWalker(lastValidatedPresentationModel, traceStart);
                adoptWalker(newWalker);

                return ValidationResult.success(Collections.emptyList());

            } catch (RuntimeException ex) {

                return ValidationResult.failure(ImmutableList.of("model could not be built: " + ex.getMessage()), Collections.emptyList());

            }

        }

        try {

            // buildWalker replaces modelAnalysis, which declaredPropertyWarnings reads below, so
            // this order is required.
            ModelWalker newWalker = buildWalker(lastValidatedPresentationModel);

            String traceStart = traceStartLocationId.get();

            // The user's trace start is kept when it still exists. Otherwise it falls back to
            // wherever the new walker currently stands.
            if (traceStart != null && bestEffortLocationsById.containsKey(traceStart)) {

                newWalker.setStartLocation(traceStart);

            } else {

                traceStartLocationId.set(newWalker.getCurrentLocationId());

            }

            adoptWalker(newWalker);

            // Success can still carry warnings about declared properties that the rebuilt model no
            // longer satisfies.
            return ValidationResult.success(declaredPropertyWarnings());

        } catch (RuntimeException ex) {

            return ValidationResult.failure(ImmutableList.of("model could not be built: " + ex.getMessage()), Collections.emptyList());

        }

    }

    private List<String> declaredPropertyWarnings() {

        // Gives one warning per declared property that the current analysis does not list as
        // satisfied. For example, declaring INPUT_ENABLED when only INPUT_DETERMINISTIC holds
        // gives one warning.
        List<String> warnings = new ArrayList<>();

        for (ModelProperty property : modelSpecification.getDeclaredProperties()) {

            if (!modelAnalysis.isSatisfied(property)) {

                warnings.add("declared '" + property.displayName() + "' but the current model does not satisfy it");

            }

        }

        return warnings;

    }
    
    private final BooleanProperty deadLocksHighlighted = new SimpleBooleanProperty(false);

    //Cached until the next edit
    private HashSet<GraphLocation> cachedDeadLocks;

    public BooleanProperty deadLocksHighlightedProperty() {

        // Turning this on computes or reuses the cached dead-lock set and marks locations; turning
        // it off clears the marks. The listener is installed in the constructors.
        return deadLocksHighlighted;

    }

    private void applyDeadLockMarkers() {

        // The result is computed only when highlighting is on and nothing is cached, so turning
        // highlighting off and on again between edits reuses it.
        boolean highlighted = deadLocksHighlighted.get();

        //The current model is the last validated presentation model,
        //or the import-time one if nothing has been validated yet
        if (highlighted && cachedDeadLocks == null) {

            // A new model has neither until it is validated; its locations and transitions as they
            // stand are analysed then.
            DiGraphModelInterface model = currentPresentationModel() != null ? currentPresentationModel()
                    : new AdHocPresentationModel(viewLocationsById.values().stream().map(ViewLocation::getLocation).toList(),
                            viewTransitions.stream().map(ViewTransition::getTransition).toList(), Optional.empty());
            // DetermineDeadLocks runs once per cache lifetime; the next edit-history change clears
            // the cache.
            cachedDeadLocks = DetermineDeadLocks.execute(model);

        }

        for (ViewLocation viewLocation : viewLocationsById.values()) {

            // highlighted is tested first, so a null cache is never read while highlighting is
            // off.
            viewLocation.deadlockProperty().set(
                    highlighted && cachedDeadLocks.contains(viewLocation.getLocation()));

        }

    }

    //Any edit invalidates the cached result and turns the highlighting off
    private void invalidateDeadLockCache() {

        // Setting the property to false fires the listener, which clears every marker; a null
        // cache is never read then, because highlighted is false.
        cachedDeadLocks = null;

        deadLocksHighlighted.set(false);

    }

    private void clearInvalidMarkers() {

        // All three flags on every location and transition are reset, so each validate run starts
        // from clean markers.
        for (ViewLocation viewLocation : viewLocationsById.values()) {

            viewLocation.invalidProperty().set(false);
            viewLocation.labelInvalidProperty().set(false);
            viewLocation.nonDeterministicProperty().set(false);

        }

        for (ViewTransition viewTransition : viewTransitions) {

            viewTransition.invalidProperty().set(false);
            viewTransition.labelInvalidProperty().set(false);
            viewTransition.nonDeterministicProperty().set(false);

        }

    }

    private void collectNonDeterminismProblems(
            List<DiGraphTransition> validatedTransitions,
            Map<DiGraphTransition, ViewTransition> viewTransitionByValidated,
            List<String> problems) {

        // The input-like attribute is checked for every formal type; IA models also must not
        // repeat an output from one location.
        collectNonDeterminismProblemsForAttribute(inputAttributeKey(), validatedTransitions, viewTransitionByValidated, problems);

        if (modelType == ModelType.IA) {

            collectNonDeterminismProblemsForAttribute("output", validatedTransitions, viewTransitionByValidated, problems);

        }

    }

    private String inputAttributeKey() {

        // The key names the attribute that identifies a step: "action" for LTS, "label" for
        // graphs, "input" otherwise.
        if (modelType == ModelType.LTS) { return "action"; }

        return (modelType == ModelType.GRAPH || modelType == ModelType.DIGRAPH) ? "label" : "input";

    }

    private void collectNonDeterminismProblemsForAttribute(
            String attributeKey,
            List<DiGraphTransition> validatedTransitions,
            Map<DiGraphTransition, ViewTransition> viewTransitionByValidated,
            List<String> problems) {

        // Groups parsed transitions by source id, then by attribute value, keeping first-seen
        // order so that problems are reported in a stable order.
        Map<String, Map<String, List<DiGraphTransition>>> bySourceThenValue = new LinkedHashMap<>();

        for (DiGraphTransition transition : validatedTransitions) {

            String value = transition.getAttributes().get(attributeKey);

            // Transitions without this attribute are skipped; an IA output-only transition, for
            // example, takes no part in the input check.
            if (value == null) continue;

            String sourceId = transition.getSource().getId();

            bySourceThenValue
                    .computeIfAbsent(sourceId, k -> new LinkedHashMap<>())
                    .computeIfAbsent(value, k -> new ArrayList<>())
                    .add(transition);

        }

        for (Map.Entry<String, Map<String, List<DiGraphTransition>>> bySource : bySourceThenValue.entrySet()) {

            for (Map.Entry<String, List<DiGraphTransition>> byValue : bySource.getValue().entrySet()) {

                List<DiGraphTransition> conflicting = byValue.getValue();

                // Destinations are not compared, so two q0 transitions on input "a" conflict even
                // when they go to the same location. Such a pair yields one problem: "Location
                // 'q0': non-deterministic on input 'a' (2 transitions)".
                if (conflicting.size() <= 1) continue;

                ViewLocation viewLocation = viewLocationsById.get(bySource.getKey());

                if (viewLocation != null) {

                    viewLocation.invalidProperty().set(true);
                    viewLocation.nonDeterministicProperty().set(true);

                }

                for (DiGraphTransition transition : conflicting) {

                    ViewTransition viewTransition = viewTransitionByValidated.get(transition);

                    if (viewTransition != null) {

                        viewTransition.invalidProperty().set(true);
                        viewTransition.nonDeterministicProperty().set(true);

                    }

                }

                problems.add("Location '" + bySource.getKey() + "': non-deterministic on " + attributeKey + " '"
                        + byValue.getKey() + "' (" + conflicting.size() + " transitions)");

            }

        }

    }

    public boolean isLocationLabelValid(String label) {

        // Only Moore location labels are parsed; every other type returns true without looking at
        // the label.
        if (modelType != ModelType.MOORE) return true;

        try {

            new MooreLabelParser().parseLabel(label);
            return true;

        } catch (RuntimeException ex) {

            return false;

        }

    }

    public boolean isTransitionLabelValid(String label) {

        // The parser is chosen per type, as in validateTransitionLabel; Mealy and any unlisted
        // type use the Mealy parser. Any runtime failure counts as invalid.
        if (modelType == ModelType.DIGRAPH || modelType == ModelType.GRAPH) return true;

        try {

            if (modelType == ModelType.MOORE || modelType == ModelType.FA) {

                new InputTransitionParser().parseLabel(label);

            } else if (modelType == ModelType.IA) {

                new IaLabelParser().parseLabel(label);

            } else if (modelType == ModelType.LTS) {

                new LtsLabelParser().parseLabel(label);

            } else {

                new MealyLabelParser().parseLabel(label);

            }

            return true;

        } catch (RuntimeException ex) {

            return false;

        }

    }

    private GraphLocation validateLocationLabel(GraphLocation location) {

        // Returns either the location itself or a new GraphLocation with parsed attributes; graphs
        // keep labels as free text. A missing status throws IllegalStateException, which validate
        // treats as a malformed label.
        if (modelType == ModelType.DIGRAPH || modelType == ModelType.GRAPH) return location;

        String label = location.getAttributes().get("label");

        if (modelType == ModelType.MOORE) {

            // For Moore, the parsed label supplies the location's attributes. Without a label, an
            // existing output attribute, such as one set on import, is enough.
            if (label != null) {

                return new GraphLocation(location.getId(), new MooreLabelParser().parseLabel(label));

            }

            if (location.getAttributes().get("output") == null) {

                throw new IllegalStateException("no label set");

            }

            return location;

        }

//        FA: the label becomes the "descriptor", other attributes are kept
        if (modelType == ModelType.FA) {

            // The accepting/rejecting "output" attribute survives, because the label is renamed to
            // "descriptor" and the other attributes are copied.
            if (label != null) {

                Map<String, String> attributes = new HashMap<>(location.getAttributes().getMap());
                attributes.remove("label");
                attributes.put("descriptor", label);

                return new GraphLocation(location.getId(), attributes);

            }

            if (location.getAttributes().get("output") == null) {

                throw new IllegalStateException("no accepting/rejecting status set");

            }

            return location;

        }

        // With no label, the location is kept unchanged.
        if (label == null) return location;

//        Other models: the label becomes the only attribute, the "descriptor"
        Map<String, String> attributes = new HashMap<>();
        // For other types every other attribute is dropped, and the label survives only as the
        // descriptor.
        attributes.put("descriptor", label);

        return new GraphLocation(location.getId(), attributes);

    }

    private DiGraphTransition validateTransitionLabel(DiGraphTransition transition) {

        // Follows validateLocationLabel: a present "label" is parsed and the parser's attributes
        // replace all others. With no label, the already-parsed attributes must be present.
        if (modelType == ModelType.DIGRAPH || modelType == ModelType.GRAPH) return transition;

        String label = transition.getAttributes().get("label");

        if (modelType == ModelType.MOORE || modelType == ModelType.FA) {

            if (label != null) {

                return new DiGraphTransition(transition.getSource(), transition.getDestination(),
                        new InputTransitionParser().parseLabel(label));

            }

            if (transition.getAttributes().get("input") == null) {

                throw new IllegalStateException("no label set");

            }

            return transition;

        }

        if (modelType == ModelType.IA) {

//            Hidden transitions are rejected
            DiGraphTransition validated = transition;

            // A label is parsed first, and then the parsed or existing attributes are checked.
            if (label != null) {

                validated = new DiGraphTransition(transition.getSource(), transition.getDestination(),
                        new IaLabelParser().parseLabel(label));

            }

            // Hidden transitions are refused even when the label parsed.
            if (validated.getAttributes().get("hidden") != null) {

                throw new IllegalStateException(
                        "hidden transitions are not supported (IA models must be state-deterministic)");

            }

            // An IA transition needs an input or an output; either one alone is enough.
            if (validated.getAttributes().get("input") == null
                    && validated.getAttributes().get("output") == null) {

                throw new IllegalStateException("no label set");

            }

            return validated;

        }

        if (modelType == ModelType.LTS) {

//            The "label" attribute is parsed into the "action" attribute
            if (label != null) {

                // The parser's attributes replace all others, "action" among them.
                return new DiGraphTransition(transition.getSource(), transition.getDestination(),
                        new LtsLabelParser().parseLabel(label));

            }

            if (transition.getAttributes().get("action") == null) {

                throw new IllegalStateException("no label set");

            }

            return transition;

        }

        // Mealy and any unlisted type parse the label with the Mealy parser. Without a label, both
        // input and output must already be present.
        if (label != null) {

            return new DiGraphTransition(transition.getSource(), transition.getDestination(),
                    new MealyLabelParser().parseLabel(label));

        }

        if (transition.getAttributes().get("input") == null
                || transition.getAttributes().get("output") == null) {

            throw new IllegalStateException("no label set");

        }

        return transition;

    }

    private Optional<String> parsedAttribute(String attributeKey, DiGraphTransition transition) {

        try {

            // Returns empty both on a parse failure and when the attribute is missing, so
            // conflictingSiblings ignores transitions it cannot read.
            return Optional.ofNullable(validateTransitionLabel(transition).getAttributes().get(attributeKey));

        } catch (RuntimeException ex) {

            return Optional.empty();

        }

    }

    public void revalidateSourceNonDeterminism(String sourceLocationId) {

        // The quick per-location form of the non-determinism check, for example after one label
        // changes. Only directed outgoing transitions of this source are considered, and
        // label-invalid flags from the last validate are kept.
        List<ViewTransition> outgoing = new ArrayList<>();

        for (ViewTransition viewTransition : viewTransitions) {

            if (viewTransition.getTransition().getSource().getId().equals(sourceLocationId)) {

                outgoing.add(viewTransition);

            }

        }

        // Graph and digraph models never conflict, so their flags are simply cleared.
        Set<ViewTransition> conflicted = modelType == ModelType.GRAPH || modelType == ModelType.DIGRAPH
                ? new HashSet<>()
                : new HashSet<>(conflictingSiblings(inputAttributeKey(), outgoing));

        if (modelType == ModelType.IA) {

            conflicted.addAll(conflictingSiblings("output", outgoing));

        }

        boolean sourceConflicted = false;

        for (ViewTransition viewTransition : outgoing) {

            boolean isConflicted = conflicted.contains(viewTransition);

            viewTransition.nonDeterministicProperty().set(isConflicted);
            // A transition stays invalid if its label was flagged by the last validate, even when
            // it no longer conflicts.
            viewTransition.invalidProperty().set(viewTransition.labelInvalidProperty().get() || isConflicted);

            sourceConflicted = sourceConflicted || isConflicted;

        }

        ViewLocation sourceLocation = viewLocationsById.get(sourceLocationId);

        if (sourceLocation != null) {

            sourceLocation.nonDeterministicProperty().set(sourceConflicted);
            sourceLocation.invalidProperty().set(sourceLocation.labelInvalidProperty().get() || sourceConflicted);

        }

    }

    private Set<ViewTransition> conflictingSiblings(String attributeKey, List<ViewTransition> outgoing) {

        // Buckets the outgoing transitions by parsed attribute value and returns those in any
        // bucket of two or more. For example, input labels "a/x", "a/y" and "b/x" mark the two
        // transitions on "a".
        Map<String, List<ViewTransition>> byValue = new LinkedHashMap<>();

        for (ViewTransition viewTransition : outgoing) {

            parsedAttribute(attributeKey, viewTransition.getTransition())
                    .ifPresent(value -> byValue.computeIfAbsent(value, k -> new ArrayList<>()).add(viewTransition));

        }

        Set<ViewTransition> conflicted = new HashSet<>();

        for (List<ViewTransition> siblings : byValue.values()) {

            if (siblings.size() > 1) {

                conflicted.addAll(siblings);

            }

        }

        return conflicted;

    }
    
    private ModelWalker buildWalker(DiGraphModelInterface presentationModel) {
        
        // Besides returning the walker, each builder replaces modelAnalysis. GRAPH and DIGRAPH
        // reach the default branch and throw.
        switch (modelType) {
            case MEALY:
                return buildMealyWalker(presentationModel);
            case MOORE:
                return buildMooreWalker(presentationModel);
            case FA:
                return buildFaWalker(presentationModel);
            case IA:
                return buildIaWalker(presentationModel);
            case LTS:
                return buildLtsWalker(presentationModel);
            default:
                throw new IllegalStateException("Unhandled model type: " + modelType);
        }
        
    }

    private ModelWalker buildMealyWalker(DiGraphModelInterface presentationModel) {

        // Composes a general non-deterministic Mealy model from the presentation model and records
        // which properties it satisfies. An input-deterministic model is walked in its
        // deterministic form; otherwise the walker gets the shared random.
        MealyNonDetModel.ImmutableBuilder builder = new MealyNonDetModel.ImmutableBuilder();
        Import.composeFromPresentationModel(presentationModel, builder);

        MealyNonDetModel generalModel = builder.build();

        EnumSet<ModelProperty> satisfied = EnumSet.noneOf(ModelProperty.class);
        
        if (generalModel.isInputDeterministic()) { satisfied.add(ModelProperty.INPUT_DETERMINISTIC); }
        if (generalModel.isInputEnabled()) { satisfied.add(ModelProperty.INPUT_ENABLED); }
        
        modelAnalysis = ModelAnalysis.of(satisfied);
        
        return generalModel.isInputDeterministic()
                ? new MealyModelWalker(MealyDetModel.fromMealyModel(generalModel))
                : new MealyModelWalker(generalModel, random);

    }

    private ModelWalker buildMooreWalker(DiGraphModelInterface presentationModel) {

        // The same pattern as for Mealy: compose, analyse, then walk the deterministic form when
        // the model is input-deterministic.
        MooreNonDetModel.ImmutableBuilder builder = new MooreNonDetModel.ImmutableBuilder();
        statemachine.model.fsm.moore.file.Import.composeFromPresentationModel(presentationModel, builder);

        MooreNonDetModel generalModel = builder.build();

        EnumSet<ModelProperty> satisfied = EnumSet.noneOf(ModelProperty.class);

        if (generalModel.isInputDeterministic()) { satisfied.add(ModelProperty.INPUT_DETERMINISTIC); }
        if (generalModel.isInputEnabled()) { satisfied.add(ModelProperty.INPUT_ENABLED); }

        modelAnalysis = ModelAnalysis.of(satisfied);

        return generalModel.isInputDeterministic()
                ? new MooreModelWalker(MooreDetModel.fromMooreModel(generalModel))
                : new MooreModelWalker(generalModel, random);

    }

    private ModelWalker buildFaWalker(DiGraphModelInterface presentationModel) {

        // The same pattern for automata: an input-deterministic NFA is converted to a DFA before
        // walking.
        NfaModel.ImmutableBuilder builder = new NfaModel.ImmutableBuilder();
        statemachine.model.fsm.fa.file.Import.composeFromPresentationModel(presentationModel, builder);

        NfaModel generalModel = builder.build();

        EnumSet<ModelProperty> satisfied = EnumSet.noneOf(ModelProperty.class);

        if (generalModel.isInputDeterministic()) { satisfied.add(ModelProperty.INPUT_DETERMINISTIC); }
        if (generalModel.isInputEnabled()) { satisfied.add(ModelProperty.INPUT_ENABLED); }

        modelAnalysis = ModelAnalysis.of(satisfied);

        return generalModel.isInputDeterministic()
                ? new FaModelWalker(DfaModel.fromFaModel(generalModel))
                : new FaModelWalker(generalModel, random);

    }

    private ModelWalker buildIaWalker(DiGraphModelInterface presentationModel) {

        // Records input and output determinism separately; the deterministic form is used only
        // when both hold.
        IaNonDetModel.ImmutableBuilder builder = new IaNonDetModel.ImmutableBuilder();
        statemachine.model.fsm.ia.file.Import.composeFromPresentationModel(presentationModel, builder);

        IaNonDetModel generalModel = builder.build();
        
        EnumSet<ModelProperty> satisfied = EnumSet.noneOf(ModelProperty.class);
        
        if (generalModel.isInputDeterministic()) { satisfied.add(ModelProperty.INPUT_DETERMINISTIC); }
        if (generalModel.isOutputDeterministic()) { satisfied.add(ModelProperty.OUTPUT_DETERMINISTIC); }
        
        modelAnalysis = ModelAnalysis.of(satisfied);
        
        return generalModel.isInputDeterministic() && generalModel.isOutputDeterministic()
                ? new IaModelWalker(IaDetModel.fromIAModel(generalModel))
                : new IaModelWalker(generalModel, random);

    }

    private ModelWalker buildLtsWalker(DiGraphModelInterface presentationModel) {

        // An LTS has one property, action determinism, which alone decides between the
        // deterministic and non-deterministic walkers.
        LtsNonDetModel.ImmutableBuilder builder = new LtsNonDetModel.ImmutableBuilder();
        statemachine.model.fsm.lts.file.Import.composeFromPresentationModel(presentationModel, builder);

        LtsNonDetModel generalModel = builder.build();

        EnumSet<ModelProperty> satisfied = EnumSet.noneOf(ModelProperty.class);

        if (generalModel.isActionDeterministic()) { satisfied.add(ModelProperty.ACTION_DETERMINISTIC); }

        modelAnalysis = ModelAnalysis.of(satisfied);

        return generalModel.isActionDeterministic()
                ? new LtsModelWalker(LtsDetModel.fromLtsModel(generalModel))
                : new LtsModelWalker(generalModel, random);

    }

    //Undirected graphs are walked over a MultiGraphModel built from the presentation model;
    //directed graphs are walked over the presentation model itself
    private ModelWalker buildGraphOrDiGraphWalker(DiGraphModelInterface presentationModel, String startLocationId) {

        // The start location is looked up by id in the model actually walked. An id not found
        // there throws IllegalArgumentException from resolveLocationInModel.
        if (modelType == ModelType.GRAPH) {

            MultiGraphModel.ImmutableBuilder builder = new MultiGraphModel.ImmutableBuilder();
            statemachine.model.graphs.graph.file.Import.composeFromPresentationModel(presentationModel, builder);

            MultiGraphModel model = builder.build();

            return new GraphModelWalker(model, resolveLocationInModel(model.getLocations(), startLocationId), random);

        }

        return new DiGraphModelWalker(presentationModel, resolveLocationInModel(presentationModel.getLocations(), startLocationId), random);

    }

    private static GraphLocation resolveLocationInModel(ImmutableSet<GraphLocation> locations, String locationId) {

        //Locations are matched by id rather than by instance
        for (GraphLocation location : locations) {

            // Instances can differ between models, for example the undirected model built above,
            // so only the id is compared.
            if (location.getId().equals(locationId)) {

                return location;

            }

        }

        throw new IllegalArgumentException("no such location: " + locationId);

    }

    private DiGraphModelInterface currentPresentationModel() {

        // Null for a new empty model until its first validate.
        return lastValidatedPresentationModel != null ? lastValidatedPresentationModel : presentationModel;

    }

    private void adoptWalker(ModelWalker newWalker) {

        // Every active flag is cleared, because the old walker's location may not match the new
        // one.
        for (ViewLocation viewLocation : viewLocationsById.values()) {

            viewLocation.activeProperty().set(false);

        }

        this.walker = newWalker;
        // The link state follows simulationRunning, so a stopped simulation stays unlinked after
        // the rebuild.
        this.walkerLinked.set(simulationRunning.get());
        // The new walker stands at the start: the rows stay, the cursor goes back to 0 as on reset.
        tracePosition.set(0);

        if (simulationRunning.get()) {

            // The new walker's start must be a view location; it was built from the current view's
            // locations.
            viewLocationsById.get(newWalker.getCurrentLocationId()).activeProperty().set(true);

        }

        clearTransitionHighlights();
        updateEnabledTransitions();

    }
    
    public ValidationResult writeToFile(String filepath) {

        // Nothing is written when validation fails, and the failed result is returned so the
        // caller can show its problems.
        ValidationResult result = validate();

        if (!result.isSuccess()) {

            return result;

        }

        // Uses the model produced by the validate call just above.
        Canonicalization canonicalization = canonicalizeForSave(lastValidatedPresentationModel);

        // Canonicalization may rename locations, so the layout file maps old ids to new ones to
        // keep positions attached to the renamed locations.
        renderDotFile(canonicalization.presentationModel, filepath);
        writeLayoutFile(filepath, canonicalization.oldIdToNewId);

        this.backingFilePath = filepath;

        // The history is marked clean only after both files have been written.
        editHistory.markClean();

        return result;

    }

    public void forceWriteToFile(String filepath) {

        // Skips validation and canonicalization. It writes the model from the most recent
        // validate, even a failed one, and a layout with unmapped ids.
        renderDotFile(lastValidatedPresentationModel, filepath);
        writeLayoutFile(filepath, Collections.emptyMap());

        this.backingFilePath = filepath;

        editHistory.markClean();

    }

    //Validates, then renders the validated model to DOT only,
    //leaving the backing file path unchanged
    public ValidationResult exportValidatedCopy(String filepath) {

        // Writes no layout file, does not canonicalize, and leaves the edit history as it is.
        ValidationResult result = validate();

        if (!result.isSuccess()) {

            return result;

        }

        renderDotFile(lastValidatedPresentationModel, filepath);

        return result;

    }

    public void forgetBackingFilePath() {

        // After this, the model has no file path until the next save.
        this.backingFilePath = null;

    }

    private Canonicalization canonicalizeForSave(DiGraphModelInterface presentationModel) {

        // Each formal type is composed into its general model and decomposed again through the
        // type's Export, which returns a canonical model and the old-to-new id mapping. Graph and
        // digraph models are returned unchanged with an empty mapping.
        switch (modelType) {

            case MEALY: {

                MealyNonDetModel.ImmutableBuilder mealyBuilder = new MealyNonDetModel.ImmutableBuilder();
                Import.composeFromPresentationModel(presentationModel, mealyBuilder);

                DetermineCanonicalGraph.Result result = Export.decomposeToPresentationModelWithMapping(mealyBuilder.build());

                return new Canonicalization(result.presentationModel, result.oldIdToNewId);

            }

            case MOORE: {

                MooreNonDetModel.ImmutableBuilder mooreBuilder = new MooreNonDetModel.ImmutableBuilder();
                statemachine.model.fsm.moore.file.Import.composeFromPresentationModel(presentationModel, mooreBuilder);

                DetermineCanonicalGraph.Result result = statemachine.model.fsm.moore.file.Export.decomposeToPresentationModelWithMapping(mooreBuilder.build());

                return new Canonicalization(result.presentationModel, result.oldIdToNewId);

            }

            case FA: {

                NfaModel.ImmutableBuilder faBuilder = new NfaModel.ImmutableBuilder();
                statemachine.model.fsm.fa.file.Import.composeFromPresentationModel(presentationModel, faBuilder);

                DetermineCanonicalGraph.Result result = statemachine.model.fsm.fa.file.Export.decomposeToPresentationModelWithMapping(faBuilder.build());

                return new Canonicalization(result.presentationModel, result.oldIdToNewId);

            }

            case IA: {

                IaNonDetModel.ImmutableBuilder iaBuilder = new IaNonDetModel.ImmutableBuilder();
                statemachine.model.fsm.ia.file.Import.composeFromPresentationModel(presentationModel, iaBuilder);

                DetermineCanonicalGraph.Result result = statemachine.model.fsm.ia.file.Export.decomposeToPresentationModelWithMapping(iaBuilder.build());

                return new Canonicalization(result.presentationModel, result.oldIdToNewId);

            }

            case LTS: {

                LtsNonDetModel.ImmutableBuilder ltsBuilder = new LtsNonDetModel.ImmutableBuilder();
                statemachine.model.fsm.lts.file.Import.composeFromPresentationModel(presentationModel, ltsBuilder);

                DetermineCanonicalGraph.Result result = statemachine.model.fsm.lts.file.Export.decomposeToPresentationModelWithMapping(ltsBuilder.build());

                return new Canonicalization(result.presentationModel, result.oldIdToNewId);

            }

            default:

                return new Canonicalization(presentationModel, Collections.emptyMap());

        }

    }

    private void renderDotFile(DiGraphModelInterface presentationModel, String filepath) {

        // Writes DOT for the given model to the path using the exporter for the model type.
        switch (modelType) {

            case MEALY:
                Export.renderFromPresentationModel(presentationModel, filepath);
                break;

            case MOORE:
                statemachine.model.fsm.moore.file.Export.renderFromPresentationModel(presentationModel, filepath);
                break;

            case FA:
                statemachine.model.fsm.fa.file.Export.renderFromPresentationModel(presentationModel, filepath);
                break;

            case IA:
                statemachine.model.fsm.ia.file.Export.renderFromPresentationModel(presentationModel, filepath);
                break;

            case LTS:
                statemachine.model.fsm.lts.file.Export.renderFromPresentationModel(presentationModel, filepath);
                break;

            case DIGRAPH:
                statemachine.model.graphs.digraph.file.Export.renderFromPresentationModel(presentationModel, filepath);
                break;
                
            case GRAPH:
                statemachine.model.graphs.graph.file.Export.renderFromPresentationModel(presentationModel, filepath);
                break;

            default:
                throw new IllegalStateException("Unhandled model type: " + modelType);

        }

    }

//    Renders the loaded presentation model, with multiline groups merged
//    into single transitions, to DOT text for layout
    private String renderDotForLayout() {

        // Returns DOT text rather than writing a file, for LayoutLoader to lay out. Multiline
        // groups are merged, so each group is laid out as a single edge.
        DiGraphModelInterface modelForLayout = buildMultilineMergedModel();

        switch (modelType) {

            case MEALY:
                return Export.renderFromPresentationModel(modelForLayout);

            case MOORE:
                return statemachine.model.fsm.moore.file.Export.renderFromPresentationModel(modelForLayout);

            case FA:
                return statemachine.model.fsm.fa.file.Export.renderFromPresentationModel(modelForLayout);

            case IA:
                return statemachine.model.fsm.ia.file.Export.renderFromPresentationModel(modelForLayout);

            case LTS:
                return statemachine.model.fsm.lts.file.Export.renderFromPresentationModel(modelForLayout);

            case DIGRAPH:
                return statemachine.model.graphs.digraph.file.Export.renderFromPresentationModel(modelForLayout);

            case GRAPH:
                return statemachine.model.graphs.graph.file.Export.renderFromPresentationModel(modelForLayout);

            default:
                throw new IllegalStateException("Unhandled model type: " + modelType);

        }

    }    

    /**
     * Also decides the shape of every ViewLocation created here, at load time and by
     * addLocationAt.
     */
    public boolean isLocationBoxShaped() {

//        Moore locations carry their output and are drawn as boxes
        return modelType == ModelType.MOORE;

    }

    /**
     * Only FA locations are toggled by toggleAccepting and setAccepting for display.
     */
    public boolean isLocationAcceptingMarked() {

//        FA locations carry an accepting/rejecting status that the canvas marks
        return modelType == ModelType.FA;

    }

    private void writeLayoutFile(String filepath, Map<String, String> oldIdToNewId) {

        // Nodes come from the current view in map order, with ids passed through the
        // canonicalization mapping.
        Map<String, NodeLayout> nodes = new LinkedHashMap<>();

        for (ViewLocation viewLocation : viewLocationsById.values()) {

            // Ids missing from the mapping are kept, which is the case for every id when the
            // mapping is empty.
            String id = oldIdToNewId.getOrDefault(viewLocation.getId(), viewLocation.getId());

            nodes.put(id, new NodeLayout(
                    id,
                    viewLocation.xProperty().get(),
                    viewLocation.yProperty().get(),
                    viewLocation.startArrowAngleProperty().get(),
                    viewLocation.startArrowLengthProperty().get(),
                    viewLocation.shapeOverrideProperty().get()));

        }

        // One edge per ViewTransition in list order. Grouped members each write a copy of the same
        // shared points, so a group of three writes three identical edges.
        List<EdgeLayout> edges = new ArrayList<>();

        for (ViewTransition viewTransition : viewTransitions) {

            DiGraphTransition transition = viewTransition.getTransition();

            String sourceId = transition.getSource().getId();
            String destinationId = transition.getDestination().getId();

            // The points are copied into a new ArrayList, so later edits to the shared list do not
            // reach the written layout.
            edges.add(new EdgeLayout(
                    oldIdToNewId.getOrDefault(sourceId, sourceId),
                    oldIdToNewId.getOrDefault(destinationId, destinationId),
                    new ArrayList<>(viewTransition.getSplinePoints())));

        }

        DiagramLayout layout = new DiagramLayout(0, 0, nodes, edges);

        // Written beside the DOT file at the path LayoutLoader.lytPathFor derives from it.
        LytFormat.write(layout, LayoutLoader.lytPathFor(Paths.get(filepath)));

    }

//    A canonicalized model together with the mapping from old to new location ids
    private static final class Canonicalization {

        /**
         * The canonical model plus the mapping from each old location id to its new id; the
         * mapping is empty when nothing was renamed.
         */
        final DiGraphModelInterface presentationModel;
        final Map<String, String> oldIdToNewId;

        Canonicalization(DiGraphModelInterface presentationModel, Map<String, String> oldIdToNewId) {

            this.presentationModel = presentationModel;
            this.oldIdToNewId = oldIdToNewId;

        }

    }

    /**
     * Immutable snapshot of locations, transitions and start, used as the validated model and for
     * dead-lock analysis.
     */
    private static final class AdHocPresentationModel implements DiGraphModelInterface {

        private final ImmutableSet<GraphLocation> locations;
        private final ImmutableSet<DiGraphTransition> transitions;
        private final ImmutableSetMultimap<GraphLocation, DiGraphTransition> transitionsBySource;
        private final Optional<GraphLocation> startLocation;

        AdHocPresentationModel(Collection<GraphLocation> locations,
                Collection<DiGraphTransition> transitions,
                Optional<GraphLocation> startLocation) {

            // ImmutableSet keeps the first-seen order and collapses elements equal under equals.
            this.locations = ImmutableSet.copyOf(locations);
            this.transitions = ImmutableSet.copyOf(transitions);

            // A multimap indexed by source is built once, so per-location transition queries need
            // no scan; a location with no outgoing transitions gets an empty set.
            ImmutableSetMultimap.Builder<GraphLocation, DiGraphTransition> bySource = ImmutableSetMultimap.builder();

            for (DiGraphTransition transition : transitions) {

                bySource.put(transition.getSource(), transition);

            }

            this.transitionsBySource = bySource.build();
            this.startLocation = startLocation;

        }

        @Override
        public ImmutableSet<GraphLocation> getLocations() {

            return locations;

        }

        @Override
        public ImmutableSet<DiGraphTransition> getModelTransitions() {

            return transitions;

        }

        @Override
        public ImmutableSet<DiGraphTransition> getModelTransitions(GraphLocation location) {

            return transitionsBySource.get(location);

        }

        @Override
        public Optional<GraphLocation> getStartLocation() {

            return startLocation;

        }

    }

    public ImmutableSet<InputAction> getEnabledInputs() {

        // Empty without a walker or while stopped. Otherwise the walker's input alphabet is
        // filtered by what is possible at its current location, keeping alphabet order.
        if (walker == null || !simulationRunning.get()) return ImmutableSet.of();

        ImmutableSet.Builder<InputAction> enabled = ImmutableSet.builder();

        for (InputAction input : walker.getInputAlphabet()) {

            if (walker.checkInputPossible(input)) {

                enabled.add(input);

            }

        }

        return enabled.build();

    }

    public boolean checkInputPossible(InputAction input) {

        // False without a walker or while stopped.
        return walker != null && simulationRunning.get() && walker.checkInputPossible(input);

    }

    public ImmutableSet<InputAction> getInputAlphabet() {

        // Empty without a walker or while stopped.
        return walker == null || !simulationRunning.get() ? ImmutableSet.of() : walker.getInputAlphabet();

    }

//    The outputs currently possible from the current location
    public ImmutableSet<OutputAction> getEnabledOutputs() {

        // Same filtering as getEnabledInputs, over the output alphabet.
        if (walker == null || !simulationRunning.get()) return ImmutableSet.of();

        ImmutableSet.Builder<OutputAction> enabled = ImmutableSet.builder();

        for (OutputAction output : walker.getOutputAlphabet()) {

            if (walker.checkOutputPossible(output)) {

                enabled.add(output);

            }

        }

        return enabled.build();

    }

    public boolean checkOutputPossible(OutputAction output) {

        // False without a walker or while stopped.
        return walker != null && simulationRunning.get() && walker.checkOutputPossible(output);

    }

    public ImmutableSet<OutputAction> getOutputAlphabet() {

        // Empty without a walker or while stopped.
        return walker == null || !simulationRunning.get() ? ImmutableSet.of() : walker.getOutputAlphabet();

    }

    public List<ViewTransition> findEnabledTransitions(InputAction input) {

        // Matches drawn transitions from the walker's location by attribute value, without asking
        // the walker and without checking simulationRunning. On GRAPH models, edges ending at the
        // current location match too.
        if (walker == null) return Collections.emptyList();

        return findTransitionsFrom(walker.getCurrentLocationId(), inputAttributeKey(), input.getName());

    }

    public List<ViewTransition> findEnabledOutputTransitions(OutputAction output) {

        if (walker == null) return Collections.emptyList();

        // Matches on the raw "output" attribute of transitions leaving the walker's location.
        return findTransitionsFrom(walker.getCurrentLocationId(), "output", output.getName());

    }

    private Optional<ViewTransition> findTransitionFrom(String sourceId, String attributeKey, String actionName) {

        List<ViewTransition> matches = findTransitionsFrom(sourceId, attributeKey, actionName);

        // Returns the first match in list order.
        return matches.isEmpty() ? Optional.empty() : Optional.of(matches.get(0));

    }

    private Optional<ViewTransition> findTransitionFrom(String sourceId, String attributeKey, String actionName,
            String destinationId) {

        // Prefers a match that ends at the given destination. If none does, it falls back to the
        // first match from the source, whatever its destination.
        for (ViewTransition viewTransition : findTransitionsFrom(sourceId, attributeKey, actionName)) {

            if (destinationFrom(viewTransition.getTransition(), sourceId).equals(destinationId)) {

                return Optional.of(viewTransition);

            }

        }

        return findTransitionFrom(sourceId, attributeKey, actionName);

    }

    private List<ViewTransition> findTransitionsFrom(String sourceId, String attributeKey, String actionName) {

        // Compares the stored attribute value, not a parse of the label.
        List<ViewTransition> matches = new ArrayList<>();

        for (ViewTransition viewTransition : viewTransitions) {

            DiGraphTransition transition = viewTransition.getTransition();

            if (transitionTouchesAsSource(transition, sourceId)
                    && actionName.equals(attributeValue(transition, attributeKey))) {

                matches.add(viewTransition);

            }

        }

        return matches;

    }

    private static String attributeValue(DiGraphTransition transition, String attributeKey) {

        // A missing "label" reads as the empty string, so unlabelled graph edges match an empty
        // action name. A missing value for any other key stays null, which never equals a name.
        String value = transition.getAttributes().get(attributeKey);

        if (value == null && attributeKey.equals("label")) {

            return "";

        }

        return value;

    }

//    Undirected graph edges can be walked outward from either endpoint
    private boolean transitionTouchesAsSource(DiGraphTransition transition, String locationId) {

        // On GRAPH, an edge a–b matches from both a and b; on every other type only the source
        // matches.
        if (transition.getSource().getId().equals(locationId)) {

            return true;

        }

        return modelType == ModelType.GRAPH && transition.getDestination().getId().equals(locationId);

    }

//    The endpoint a walk arrives at from locationId: the other endpoint for
//    undirected edges walked against their drawn direction
    private String destinationFrom(DiGraphTransition transition, String locationId) {

        // For example, a GRAPH edge a–b walked from b arrives at a; on any other type the drawn
        // destination is returned.
        if (modelType == ModelType.GRAPH && transition.getDestination().getId().equals(locationId)) {

            return transition.getSource().getId();

        }

        return transition.getDestination().getId();

    }

    public Optional<InputAction> getInputActionFor(ViewTransition viewTransition) {

        // Looks the transition's input attribute up by name in the walker's input alphabet. The
        // result is empty without a walker or when the name is not in the alphabet.
        if (walker == null) return Optional.empty();

        String inputName = attributeValue(viewTransition.getTransition(), inputAttributeKey());

        for (InputAction input : walker.getInputAlphabet()) {

            if (input.getName().equals(inputName)) {

                return Optional.of(input);

            }

        }

        return Optional.empty();

    }

    public Optional<OutputAction> getOutputActionFor(ViewTransition viewTransition) {

        if (walker == null) return Optional.empty();

        // Reads "output" directly and matches it by name against the output alphabet, giving empty
        // when nothing matches.
        String outputName = viewTransition.getTransition().getAttributes().get("output");

        for (OutputAction output : walker.getOutputAlphabet()) {

            if (output.getName().equals(outputName)) {

                return Optional.of(output);

            }

        }

        return Optional.empty();

    }

    public void clearTransitionHighlights() {

        // Clears the highlight of every transition; each step and jump calls this before
        // recomputing enabled flags.
        for (ViewTransition viewTransition : viewTransitions) {

            viewTransition.highlightedProperty().set(false);

        }

    }

    private void updateEnabledTransitions() {

        // Every flag is cleared first. While stopped, getEnabledInputs and getEnabledOutputs
        // return empty sets, so nothing is marked.
        for (ViewTransition viewTransition : viewTransitions) {

            viewTransition.enabledProperty().set(false);

        }

        if (walker == null) return;

        String currentLocationId = walker.getCurrentLocationId();

        for (InputAction input : getEnabledInputs()) {

            for (ViewTransition viewTransition : findTransitionsFrom(currentLocationId, inputAttributeKey(), input.getName())) {

                viewTransition.enabledProperty().set(true);

            }

        }

        for (OutputAction output : getEnabledOutputs()) {

            for (ViewTransition viewTransition : findTransitionsFrom(currentLocationId, "output", output.getName())) {

                viewTransition.enabledProperty().set(true);

            }

        }

    }

    public OutputAction stepInput(InputAction input) {

        // Requires a walker, and throws when the input is not possible at the current location.
        String sourceId = walker.getCurrentLocationId();

        if (!walker.checkInputPossible(input)) {

            throw new IllegalArgumentException("input '" + input + "' is not enabled at location '" + sourceId + "'");

        }

//        If the next row already matches the requested action, jump the
//        cursor onto it (preserving history) instead of rewriting it
        int position = tracePosition.get();

        // A jump onto the next row checks only the input, not the destination. The walker then
        // follows the destination recorded in that row.
        if (position < traceSteps.size()) {

            TraceStep nextStep = traceSteps.get(position);

            if (nextStep.getInput().map(input::equals).orElse(false)) {

                // For example, with rows [a, b, c] and cursor 1, stepInput(b) moves the cursor to
                // 2 and keeps all rows. stepInput(c) at cursor 1 would instead drop b and c and
                // append a new c row.
                jumpToPosition(position + 1);

                return nextStep.getOutput().orElse(null);

            }

        }

        truncateTraceFuture();

        // The step is taken by the walker, and the drawn transition is found afterwards to label
        // the row.
        OutputAction outputAction = walker.stepInput(input).orElse(null);
        String destinationId = walker.getCurrentLocationId();

        // A transition reaching the walker's actual destination is preferred; the result is null
        // when no drawn transition matches.
        ViewTransition transition = findTransitionFrom(sourceId, inputAttributeKey(), input.getName(), destinationId)
                .orElse(null);

        // The source is cleared before the destination is set, so a self-loop leaves its location
        // active.
        viewLocationsById.get(sourceId).activeProperty().set(false);
        viewLocationsById.get(destinationId).activeProperty().set(true);

        clearTransitionHighlights();
        updateEnabledTransitions();

        // The future was truncated above, so the appended row lands at the cursor position.
        appendTraceStep(buildInputStep(transition, sourceId, input, outputAction, destinationId));

        return outputAction;

    }

//    Steps an output-only transition and records it as an output-only row
    public void stepOutput(OutputAction output) {

        // Requires a walker, and throws when the output is not possible at the current location.
        String sourceId = walker.getCurrentLocationId();

        if (!walker.checkOutputPossible(output)) {

            throw new IllegalArgumentException("output '" + output + "' is not enabled at location '" + sourceId + "'");

        }

//        If the next row already stores this output, jump the cursor onto it
//        instead of re-stepping the walker and truncating everything after
        int position = tracePosition.get();

        if (position < traceSteps.size()) {

            TraceStep nextStep = traceSteps.get(position);

            // Only a row without an input can be jumped onto, so an input row that produced the
            // same output is not reused.
            if (nextStep.getOutput().map(output::equals).orElse(false) && !nextStep.getInput().isPresent()) {

                jumpToPosition(position + 1);

                return;

            }

        }

        truncateTraceFuture();

        walker.stepOutput(output);
        String destinationId = walker.getCurrentLocationId();

        ViewTransition transition = findTransitionFrom(sourceId, "output", output.getName(), destinationId).orElse(null);

        viewLocationsById.get(sourceId).activeProperty().set(false);
        viewLocationsById.get(destinationId).activeProperty().set(true);

        clearTransitionHighlights();
        updateEnabledTransitions();

        appendTraceStep(buildOutputStep(transition, sourceId, output, destinationId));

    }

    public OutputAction stepTransition(ViewTransition viewTransition) {

        // The destination comes from the clicked transition, and the walker is stepped along it
        // rather than choosing its own target.
        String sourceId = walker.getCurrentLocationId();
        String destinationId = destinationFrom(viewTransition.getTransition(), sourceId);

//        A transition with a known input steps as that input (stepInput's truncate/jump logic,
//        the jump only onto a row with this destination); otherwise it steps on its output
        Optional<InputAction> input = getInputActionFor(viewTransition);

        // A transition whose input is in the walker's alphabet is stepped as an input, even if it
        // also carries an output.
        if (input.isPresent()) {

                InputAction transitionInput = input.get();

                if (!walker.checkInputPossible(transitionInput)) {

                        throw new IllegalArgumentException("transition is not enabled at location '" + sourceId + "'");

                }

        		int position = tracePosition.get();

        		if (position < traceSteps.size()) {

            			TraceStep nextStep = traceSteps.get(position);

            			// The recorded row is reused only when it is this same step.
            			if (nextStep.getInput().map(transitionInput::equals).orElse(false) && destinationId.equals(nextStep.getDestinationId())) {

                				jumpToPosition(position + 1);

                				return nextStep.getOutput().orElse(null);

            			}

        		}

        		truncateTraceFuture();

        		// Passing the destination forces the walker along this transition, even when the
        		// input could lead elsewhere.
        		OutputAction outputAction = walker.stepTransitionInput(transitionInput, destinationId).orElse(null);
        		String newLocationId = walker.getCurrentLocationId();

        		viewLocationsById.get(sourceId).activeProperty().set(false);
        		viewLocationsById.get(newLocationId).activeProperty().set(true);

        		clearTransitionHighlights();
        		updateEnabledTransitions();

        		appendTraceStep(buildInputStep(viewTransition, sourceId, transitionInput, outputAction, newLocationId));

        		return outputAction;

        }

//        Output-only transition: step on the output towards this transition's
//        destination, with stepOutput's jump-or-truncate logic
        OutputAction output = getOutputActionFor(viewTransition).orElseThrow(() -> new IllegalArgumentException("transition carries neither a known input nor a known output"));

        // Only output-only transitions get here; one with neither a known input nor a known output
        // throws above.
        if (!walker.checkOutputPossible(output)) {

                throw new IllegalArgumentException("transition is not enabled at location '" + sourceId + "'");

        }

        int position = tracePosition.get();

        if (position < traceSteps.size()) {

            TraceStep nextStep = traceSteps.get(position);

            if (nextStep.getOutput().map(output::equals).orElse(false) && !nextStep.getInput().isPresent()
                    && destinationId.equals(nextStep.getDestinationId())) {

                jumpToPosition(position + 1);

                // Output-only steps have no output result to return, so null is returned on both
                // paths.
                return null;

            }

        }

        truncateTraceFuture();

        walker.stepTransitionOutput(output, destinationId);
        String newLocationId = walker.getCurrentLocationId();

        viewLocationsById.get(sourceId).activeProperty().set(false);
        viewLocationsById.get(newLocationId).activeProperty().set(true);

        clearTransitionHighlights();
        updateEnabledTransitions();

        appendTraceStep(buildOutputStep(viewTransition, sourceId, output, newLocationId));

        return null;

    }

    public boolean tryStep(BaseActionType action) {

        // Checks before stepping, so it returns false instead of throwing when there is no walker,
        // the simulation is stopped, or the action is not possible. Other action types throw.
        if (action instanceof InputAction) {

            InputAction input = (InputAction) action;

            if (!checkInputPossible(input)) {

                return false;

            }

            stepInput(input);

            return true;

        }

        if (action instanceof OutputAction) {

            OutputAction output = (OutputAction) action;

            if (!checkOutputPossible(output)) {

                return false;

            }

            stepOutput(output);

            return true;

        }

        throw new IllegalArgumentException("unsupported action type: " + action.getClass());

    }

//    Structural difference against another loaded model of the same modelType.
    public ModelDiff compareWith(ViewModel other) {

        // Different model types are rejected. The comparison is delegated to the walkers, so both
        // models need one.
        if (modelType != other.modelType) {

            throw new IllegalArgumentException(
                    "cannot compare " + modelType + " with " + other.modelType);

        }

        return walker.compareTo(other.walker);

    }
    
//----
//
//  trace editing
//
//----

    private void truncateTraceFuture() {

        // Drops the rows from the cursor on; for example, with five rows and cursor 2, rows 2, 3
        // and 4 are removed.
        int position = tracePosition.get();

        if (position < traceSteps.size()) {

            // Clearing the subList removes the range from the backing list in one operation.
            traceSteps.subList(position, traceSteps.size()).clear();

        }

    }

    private void appendTraceStep(TraceStep step) {

        // The cursor always ends equal to the number of rows after an append, because the future
        // was truncated first.
        traceSteps.add(step);
        tracePosition.set(tracePosition.get() + 1);

    }

    private TraceStep buildInputStep(ViewTransition transition, String sourceId,
            InputAction input, OutputAction outputAction, String destinationId) {

        // IA inputs get a '?' prefix. The input/output line adds "/output" when the step produced
        // one; for example, "a" with output x gives "a/x".
        String inputLine = modelType == ModelType.IA ? "?" + input.getName() : input.getName();
        String inputOutputLine = outputAction == null
                ? inputLine
                : inputLine + "/" + outputAction.getName();

        String transitionLine = describeStep(sourceId, input, outputAction, destinationId);

        return new TraceStep(transition, sourceId, destinationId, input, outputAction,
                inputLine, inputOutputLine, transitionLine);

    }

    /**
     * Output-only rows store a null input, which is how replayStep and the jump checks recognise
     * them.
     */
    private TraceStep buildOutputStep(ViewTransition transition, String sourceId,
            OutputAction output, String destinationId) {

//        Output-only row: "!output" is used for both the input and the
//        input/output line
        String inputLine = "!" + output.getName();
        // The transition line has the form "q0 --!x--> q1".
        String transitionLine = describeOutputStep(sourceId, output, destinationId);

        return new TraceStep(transition, sourceId, destinationId, null, output,
                inputLine, inputLine, transitionLine);

    }

    public void jumpToPosition(int newPosition) {

        // Ignored silently without a walker or while stopped. Positions from 0 to
        // traceSteps.size() inclusive are valid.
        if (walker == null || !simulationRunning.get()) return;

        if (newPosition < 0 || newPosition > traceSteps.size()) {

            throw new IllegalArgumentException("position out of range: " + newPosition);

        }

        if (newPosition == tracePosition.get()) return;

        String previousId = walker.getCurrentLocationId();

        // Every jump resets the walker and replays from the start, so its cost grows with the
        // position, not with the distance moved.
        walker.resetState();

        // For example, with rows [a, b, c] at cursor 3, jumpToPosition(1) resets, replays a and
        // sets the cursor to 1, keeping rows b and c.
        for (int i = 0; i < newPosition; i++) {

            replayStep(traceSteps.get(i));

        }

        String newId = walker.getCurrentLocationId();

        viewLocationsById.get(previousId).activeProperty().set(false);
        viewLocationsById.get(newId).activeProperty().set(true);

        clearTransitionHighlights();
        updateEnabledTransitions();

        // The cursor is set last, after the walker and markers match the new position.
        tracePosition.set(newPosition);

    }

    private void replayStep(TraceStep step) {

        Optional<InputAction> input = step.getInput();

        // Along the recorded transition, so a nondeterministic walker lands where the row says.
        if (input.isPresent()) {

            // The recorded destination forces the same path as when the row was made.
            walker.stepTransitionInput(input.get(), step.getDestinationId());

        } else {

            // Output rows always carry an output, so get() has a value here.
            walker.stepTransitionOutput(step.getOutput().get(), step.getDestinationId());

        }

    }

    public void reset() {

        // Moves the cursor to the start without dropping rows.
        jumpToPosition(0);

    }

//    Mode-switch reset: resets the simulation and clears the trace
    public void resetForModeSwitch() {

        // Unlike reset, this also restarts a stopped simulation, because resetSimulationState sets
        // it running.
        resetSimulationState();
        traceSteps.clear();
        tracePosition.set(0);

    }

//    Stops the simulation, clearing the active location and enabled
//    transitions; the trace is kept
    public void stopSimulationForModeSwitch() {

        // The walker object stays, so linking again resumes from where it stood.
        deactivateWalker();

    }

//    Detaches the walker, leaving the model loaded for structural work
    public void unlinkWalker() {

        // Same effect as stopSimulationForModeSwitch: the walker object is kept, so linkWalker can
        // re-attach it.
        deactivateWalker();

    }

    private void deactivateWalker() {

        // Only the current location's active flag is cleared. Enabled flags then all clear,
        // because the simulation is now stopped.
        if (walker == null) return;

        viewLocationsById.get(walker.getCurrentLocationId()).activeProperty().set(false);

        simulationRunning.set(false);
        walkerLinked.set(false);

        clearTransitionHighlights();
        updateEnabledTransitions();

    }    
    
//    Re-attaches the walker at the trace start location, building a graph/digraph
//    walker if none exists; throws if no trace start location is set
    public void linkWalker() {

		// An existing walker is re-attached where it stands, not moved to the trace start. A
		// missing one is built with buildGraphOrDiGraphWalker, whatever the model type.
		String traceStart = traceStartLocationId.get();

		if (traceStart != null && viewLocationsById.containsKey(traceStart)) {

		    if (walker == null) {

		        walker = buildGraphOrDiGraphWalker(currentPresentationModel(), traceStart);

		    }

			// The simulation must be running before the enabled transitions are recomputed, or
			// none would be marked.
			simulationRunning.set(true);
		    walkerLinked.set(true);

		    viewLocationsById.get(walker.getCurrentLocationId()).activeProperty().set(true);

		    clearTransitionHighlights();
		    updateEnabledTransitions();

			return;

		}

		throw new IllegalStateException("no trace start location is set");   	
        
    }

//    Jumps to the start, then empties the trace
    public void clearTrace() {

        // The jump is ignored while stopped or without a walker, so the walker is sent to its
        // start and the cursor to 0 here too, keeping cursor, walker and the empty trace consistent.
        jumpToPosition(0);
        // Rows are cleared after the jump, because jumpToPosition validates the position against
        // the row count.
        traceSteps.clear();
        if (walker != null) walker.resetState();
        tracePosition.set(0);

    }

//    Resets the walker to its start location; does NOT touch the stored trace data
    private void resetSimulationState() {

        // Does nothing without a walker. Otherwise it restarts and relinks the simulation and
        // moves the active marker to the start.
        if (walker == null) return;

        String previousId = walker.getCurrentLocationId();

        walker.resetState();

        String startId = walker.getCurrentLocationId();

        simulationRunning.set(true);
        walkerLinked.set(true);

        viewLocationsById.get(previousId).activeProperty().set(false);
        viewLocationsById.get(startId).activeProperty().set(true);

        clearTransitionHighlights();
        updateEnabledTransitions();

    }    
    
//----
//
//  trace step descriptions
//
//----

    private String describeStep(String sourceId, InputAction input, OutputAction outputAction, String destinationId) {

        // Moore locations carry the output, so the destination is shown with it, for example "q0
        // --a--> q1 [on]".
        if (modelType == ModelType.MOORE) {

//            Moore output belongs to the location, so it is shown with the destination
            return sourceId + " --" + input.getName() + "--> " + describeLocationForLog(destinationId);

        }

//        IA inputs are prefixed with '?'
        if (modelType == ModelType.IA) {

            // For example, "q0 --?a--> q1".
            return sourceId + " --?" + input.getName() + "--> " + destinationId;

        }

//        LTS and graph transitions carry no output
        if (modelType == ModelType.LTS || modelType == ModelType.GRAPH || modelType == ModelType.DIGRAPH) {

            // For example, "q0 --a--> q1".
            return sourceId + " --" + input.getName() + "--> " + destinationId;

        }

        // Mealy, FA and any other type not handled above print "q0 --a/x--> q1", which needs a
        // non-null outputAction.
        return sourceId + " --" + input.getName() + "/" + outputAction.getName() + "--> " + destinationId;

    }

    private String describeOutputStep(String sourceId, OutputAction output, String destinationId) {

        // Output-only steps print with a '!' prefix, for example "q0 --!x--> q1".
        return sourceId + " --!" + output.getName() + "--> " + destinationId;

    }

//    "q3 [on]" on Moore: the location id followed by its output
    private String describeLocationForLog(String locationId) {

        // Non-Moore ids are returned unchanged, and a Moore location with no output or an empty
        // one shows only its id.
        if (modelType != ModelType.MOORE) return locationId;

        String output = viewLocationsById.get(locationId).getLocation().getAttributes().get("output");

        return output == null || output.isEmpty() ? locationId : locationId + " [" + output + "]";

    }
    
//----
//
//  trace files
//
//----

    private static final int TRACE_FILE_VERSION = 1;

    /**
     * Writes a "format" line and a "version" line, then one line per row before the cursor, so
     * future rows are not saved. Files.write encodes the lines as UTF-8 and replaces any existing
     * file.
     */
    public void writeTraceToFile(String filepath, TraceFileFormat format) throws IOException {

        List<String> lines = new ArrayList<>();

        lines.add("format = " + format.fileTag());
        lines.add("version = " + TRACE_FILE_VERSION);

        for (int i = 0; i < tracePosition.get(); i++) {

            lines.add(traceLineFor(traceSteps.get(i), format));

        }

        Files.write(Paths.get(filepath), lines);

    }

    private static String traceLineFor(TraceStep step, TraceFileFormat format) {

        // Chooses which of the row's three precomputed lines the format wants.
        switch (format) {

            case INPUT:
                return step.getInputLine();

            case INPUT_OUTPUT:
                return step.getInputOutputLine();

            case TRANSITION:
                return step.getTransitionLine();

            default:
                throw new IllegalStateException("Unhandled trace file format: " + format);

        }

    }

//    Detects the format from the header line, then steps the loaded model as
//    if the user had clicked, truncating any existing forward rows
    public void loadTraceFromFile(String filepath) throws IOException {

        // Throws before reading the file when there is no walker.
        if (walker == null) {

                throw new IllegalStateException("no model is currently loaded to replay this trace against");

        }

        List<String> lines = Files.readAllLines(Paths.get(filepath));

        int index = 0;

        TraceFileFormat format = TraceFileFormat.INPUT;

        // The header is optional: a missing "format" line means INPUT, and an unknown tag falls
        // back to INPUT too. A "version" line is skipped only directly after the format line, and
        // its value is not read.
        if (index < lines.size() && lines.get(index).trim().startsWith("format")) {

            format = TraceFileFormat.fromFileTag(headerValue(lines.get(index))).orElse(TraceFileFormat.INPUT);
            index++;

            if (index < lines.size() && lines.get(index).trim().startsWith("version")) {

                index++;

            }

        }

        // reset moves the cursor to 0 without dropping rows; it is ignored while stopped, so a
        // stopped simulation is restarted first. Each step then either jumps onto a matching row
        // or truncates and appends, so replaying a trace equal to the stored one keeps it.
        if (!simulationRunning.get()) resetSimulationState();
        // Each line then goes through stepInput or stepOutput, so a line that is not enabled
        // throws and leaves earlier lines applied.
        reset();

        for (; index < lines.size(); index++) {

            String line = lines.get(index).trim();

            // On a graph or digraph an empty line is a step over an unlabelled edge.
            if (line.isEmpty() && supportsSimulation()) continue;

            // Lines are trimmed first. A graph's empty line becomes an input with an empty name,
            // which matches unlabelled edges.
            applyLoadedActionToken(actionTokenFor(line, format));

        }

    }

    private static String headerValue(String headerLine) {

        // Returns the text after the first '=', trimmed; for example, "version = 1" gives "1". A
        // line without '=' gives an empty string.
        int equals = headerLine.indexOf('=');

        return equals < 0 ? "" : headerLine.substring(equals + 1).trim();

    }

//    Extracts the input/output token to replay, ignoring source/destination
//    context (the walker enforces it): input-output lines drop "/output",
//    transition lines carry it in the arrow symbol
    private static String actionTokenFor(String line, TraceFileFormat format) {

        // For example, "q0 --a/x--> q1" gives "a", "q0 --?a--> q1" gives "?a", "q0 --!x--> q1"
        // gives "!x", and the input/output line "a/x" gives "a".
        if (format == TraceFileFormat.TRANSITION) {

            int arrowStart = line.indexOf("--");
            // The closing arrow is searched after the opening dashes, so the two dashes of "-->"
            // are not mistaken for the start.
            int arrowEnd = arrowStart < 0 ? -1 : line.indexOf("-->", arrowStart + 2);

            if (arrowStart < 0 || arrowEnd < 0) {

                throw new IllegalArgumentException("malformed transition line: " + line);

            }

            line = line.substring(arrowStart + 2, arrowEnd);

        }

        int slash = line.indexOf('/');

        // Only the text before the first '/' is kept, which drops the output of Mealy-style
        // tokens.
        return slash < 0 ? line : line.substring(0, slash);

    }

//    Replays one loaded token as a user step: a '!' token is an output,
//    a '?' or bare token an input
    private void applyLoadedActionToken(String token) {

        // The prefix is stripped before stepping; for example, "?a" becomes the input "a". An
        // unprefixed token, even an empty one, is stepped as an input.
        if (token.startsWith("!")) {

            stepOutput(new OutputAction(token.substring(1)));

        } else if (token.startsWith("?")) {

            stepInput(new InputAction(token.substring(1)));

        } else {

            stepInput(new InputAction(token));

        }

    }
    
}
