package statemachine.gui.docking;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javafx.animation.PauseTransition;
import javafx.application.Platform;
import javafx.geometry.Insets;
import javafx.geometry.Orientation;
import javafx.geometry.Pos;
import javafx.geometry.Side;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.Label;
import javafx.scene.control.MenuItem;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.SeparatorMenuItem;
import javafx.scene.control.SplitPane;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.Tooltip;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.Region;
import javafx.scene.layout.VBox;
import javafx.util.Duration;

/**
 * The dockable panel system: left, right and bottom regions around a center area, each side with
 * a column of icon buttons. The user can fold, expand, maximize, move and reorder panels across
 * those sides.
 *
 * <p>Pure JavaFX; does no analysis work. Hosts hand finished {@link Node}s to
 * {@link #setContent}, which the manager places in a collapsible chrome wrapper (title, maximize,
 * move menu and collapse button). Layout state lives in a {@link DockLayout}; every change rebuilds
 * the affected side's nodes from it. The bottom region shows one expanded panel at a time, its icons
 * sitting at the foot of the left icon column.
 *
 * <h2>Construction contract</h2>
 * <ul>
 *   <li>The center node becomes the first item of the right split; pass a node that is not yet part
 *       of any other parent, and use {@link #getRoot()} to place the whole dock in the scene.</li>
 *   <li>{@link #setContent}, {@link #setOnChange}, {@link #setAnyTabsOpen}, {@link #isCollapsed},
 *       {@link #isMaximized} and {@link #setMaximized} remain callable in any order once
 *       constructed.</li>
 * </ul>
 */
public final class DockingManager {

    /** Live layout model; rendering reads it, gestures mutate it. */
    private final DockLayout layout;

    /** Per-panel content holders; the host swaps each holder's content in place. */
    private final Map<PanelId, ScrollPane> contentHolders = new EnumMap<>(PanelId.class);

    /** Panels whose content fills the holder's height and which take the leftover height of a stack. */
    private static final Set<PanelId> GROWABLE_PANELS = EnumSet.of(PanelId.TRACE, PanelId.APP_LOG, PanelId.BITRACE);

    /** Per-side maximize state; a side absent from this map is not maximized. In-memory only. */
    private final Map<DockSide, PanelId> maximizedBySide = new EnumMap<>(DockSide.class);

    // Latest icon button per panel, used to restore focus after a rebuild.
    private final Map<PanelId, ToggleButton> iconButtons = new EnumMap<>(PanelId.class);

    // The pieces assembled into the tree getRoot() returns.
    private final SplitPane leftStack = new SplitPane();
    private final SplitPane rightStack = new SplitPane();
    private final VBox bottomContent = new VBox();
    private final VBox leftIconColumn = new VBox(2);
    private final VBox rightIconColumn = new VBox(2);
    private final HBox leftGroup = new HBox();
    private final HBox rightGroup = new HBox();
    private final SplitPane rightSplit = new SplitPane();
    private final SplitPane leftSplit = new SplitPane();
    private final SplitPane outerSplit = new SplitPane();
    /** The change callback, notified after every layout change this manager makes. */
    private Runnable onChange;
    /** Whether any tab is open and thus whether the dock regions have room. */
    private boolean anyTabsOpen;
    /**
     * Restarting this pause on every release coalesces a burst of drags into one save, run 400 ms
     * after the last release.
     */
    private final PauseTransition sizePersistDebounce = new PauseTransition(Duration.millis(400));

    public DockingManager(Node centerArea, DockLayout initialLayout) {
        // The manager mutates its own copy, so the caller's layout object is never changed by
        // gestures.
        this.layout = initialLayout.copy();
        // Only the sizes are written here, and only after the debounce runs out; drag handlers
        // update the model first.
        sizePersistDebounce.setOnFinished(e -> DockPreferences.savePreferredSizes(layout));
        for (PanelId id : PanelId.values()) {
            contentHolders.put(id, buildContentHolder(id));
        }

        leftStack.setOrientation(Orientation.VERTICAL);
        rightStack.setOrientation(Orientation.VERTICAL);
        outerSplit.setOrientation(Orientation.VERTICAL);
        leftIconColumn.setAlignment(Pos.TOP_CENTER);
        rightIconColumn.setAlignment(Pos.TOP_CENTER);

        HBox.setHgrow(leftStack, Priority.ALWAYS);
        HBox.setHgrow(rightStack, Priority.ALWAYS);
        leftGroup.getChildren().addAll(leftIconColumn, leftStack);
        rightGroup.getChildren().addAll(rightStack, rightIconColumn);
        SplitPane.setResizableWithParent(leftGroup, false);
        SplitPane.setResizableWithParent(rightGroup, false);
        // The side regions keep their size when the window resizes; the center absorbs the change.
        SplitPane.setResizableWithParent(bottomContent, false);

        // Tree shape: outerSplit (vertical) holds [leftSplit, bottom]; leftSplit holds [leftGroup,
        // rightSplit]; rightSplit holds [center, rightGroup]. Each split has two items and so
        // exactly one divider, which the persistence code reads as divider 0.
        rightSplit.getItems().addAll(centerArea, rightGroup);
        leftSplit.getItems().addAll(leftGroup, rightSplit);
        outerSplit.getItems().addAll(leftSplit, bottomContent);
        // The left group leads its split, so the divider position is its size directly. The right
        // group and bottom region trail their splits, so their size is 1 minus the position. The
        // bottom split is measured by height.
        wireSizePersistence(leftSplit, DockSide.LEFT, false, false);
        wireSizePersistence(rightSplit, DockSide.RIGHT, true, false);
        wireSizePersistence(outerSplit, DockSide.BOTTOM, true, true);
        rebuildLeftNodes();
        rebuildRightNodes();
        rebuildBottomNodes();
        // Runs after all three rebuilds because the width and height constraints depend on which
        // panels the rebuilt regions show.
        reapplyDividerPositions();
    }

    /** The JavaFX node to wire into the host's scene graph. */
    public Node getRoot() {
        return outerSplit;
    }

    /** Show {@code content} in the given panel's chrome wrapper. */
    public void setContent(PanelId id, Node content) {
        contentHolders.get(id).setContent(content);
    }

    /**
     * A panel's content holder. Growable panels fit their content to the holder's height; the
     * others keep their natural height and scroll.
     */
    private static ScrollPane buildContentHolder(PanelId id) {
        ScrollPane holder = new ScrollPane();
        holder.setFitToWidth(true);
        holder.setFitToHeight(GROWABLE_PANELS.contains(id));
        holder.getStyleClass().add("edge-to-edge");
        return holder;
    }

    /** Whether the given panel is currently folded away. */
    public boolean isCollapsed(PanelId id) {
        return layout.placementOf(id).collapsed();
    }

    /** The callback fired after every layout change (collapse, maximize, move, reorder). */
    public void setOnChange(Runnable onChange) {
        this.onChange = onChange;
    }

    private void notifyChanged() {
        if (onChange != null) {
            onChange.run();
        }
    }

    /**
     * Tells the manager whether any tab is open. With no tabs, every side collapses to nothing;
     * the sides re-expand to their recorded sizes as soon as a tab returns.
     */
    public void setAnyTabsOpen(boolean anyTabsOpen) {
        // An unchanged value returns early, so repeated calls do not queue another divider pass.
        if (this.anyTabsOpen == anyTabsOpen) {
            return;
        }
        this.anyTabsOpen = anyTabsOpen;
        reapplyDividerPositions();
    }

    // ---- Maximize -------------------------------------------------------------------------------

    /** Whether the given panel is its side's maximized (and therefore only visible) panel. */
    public boolean isMaximized(PanelId id) {
        return maximizedOn(layout.placementOf(id).side()) == id;
    }

    /** The side's effective maximized panel: recorded AND actually rendered on that side. */
    private PanelId maximizedOn(DockSide side) {
        // A read with a side effect: a stale entry is removed here, which is why move and collapse
        // never clean this map themselves.
        PanelId id = maximizedBySide.get(side);
        if (id == null) {
            return null;
        }
        PanelPlacement placement = layout.placementOf(id);
        if (placement.side() != side || placement.collapsed()) {
            // The maximized panel left the side or is folded away: drop the stale entry.
            maximizedBySide.remove(side);
            return null;
        }
        return id;
    }

    /**
     * Show only {@code id} within its side, with no side-size change. Collapsed panels cannot be
     * maximized; restoring a panel that is not maximized does nothing.
     */
    public void setMaximized(PanelId id, boolean maximized) {
        DockSide side = layout.placementOf(id).side();
        if (maximized) {
            // Maximizing a collapsed or already maximized panel returns before the refresh, so no
            // change is reported.
            if (layout.placementOf(id).collapsed() || maximizedOn(side) == id) {
                return;
            }
            maximizedBySide.put(side, id);
        } else if (maximizedOn(side) == id) {
            maximizedBySide.remove(side);
        } else {
            return;
        }

        refreshSide(side);
        focusIconButton(id);
        notifyChanged();
    }

    // ---- Collapse / expand ----------------------------------------------------------------------

    /** Set a panel's collapsed state; the dock of its side re-renders. Any maximize on the side is cleared. */
    public void setCollapsed(PanelId id, boolean collapsed) {
        PanelPlacement placement = layout.placementOf(id);
        DockSide side = placement.side();
        // Clear the side's maximize first, and remember whether one was engaged: clearing it alone
        // is a change that needs a re-render even when the collapse state stays the same.
        boolean droppedMaximize = maximizedOn(side) != null;
        if (droppedMaximize) {
            maximizedBySide.remove(side);
        }
        boolean changed = placement.collapsed() != collapsed;
        if (changed) {
            placement.setCollapsed(collapsed);
            // The bottom region shows one expanded panel at a time: fold the others.
            if (!collapsed && side == DockSide.BOTTOM) {
                enforceBottomExclusivity(id);
            }
        }
        if (!changed && !droppedMaximize) {
            return;
        }

        refreshSide(side);
        focusIconButton(id);
        notifyChanged();
    }

    /**
     * Move a panel to another side, appended after the panels already there. A panel expanded into
     * the bottom region folds the other bottom panels.
     */
    public void movePanel(PanelId id, DockSide side) {
        PanelPlacement placement = layout.placementOf(id);
        DockSide oldSide = placement.side();
        // Moving to the current side returns early, so the panel keeps its slot instead of being
        // appended to the end.
        if (oldSide == side) {
            return;
        }
        placement.setSide(side);
        // The next order value puts the panel after every panel already on the target side.
        placement.setOrderInSide(layout.nextOrderInSide(side));

        // A panel that arrives folded leaves the bottom's expanded panel alone.
        if (side == DockSide.BOTTOM && !placement.collapsed()) {
            enforceBottomExclusivity(id);
        }
        // maximizedOn() drops stale entries lazily, so the maximize map is left untouched here.

        refreshSide(oldSide);
        refreshSide(side);
        focusIconButton(id);
        notifyChanged();
    }

    // ---- Reordering -----------------------------------------------------------------------------

    /**
     * Swap a panel with its same-side neighbour. With {@code activeOnly} (the panel header menu) the
     * neighbour is taken from the expanded same-side panels, so folded panels in between keep their
     * slots; otherwise (the icon button menu) from all panels on the side.
     */
    private void moveWithinSide(PanelId id, boolean up, boolean activeOnly) {
        DockSide side = layout.placementOf(id).side();
        // The neighbour is looked up in this filtered list, but the swap below exchanges stored
        // order values. With activeOnly, folded panels between the two therefore keep their
        // positions.
        List<PanelId> visible = activeOnly
                ? expandedOf(layout.panelsOnSide(side))
                : layout.panelsOnSide(side);
        int index = visible.indexOf(id);
        if (index < 0) {
            return;
        }
        // Out-of-range targets (first panel up, last panel down) are ignored, which matches the
        // disabled menu items.
        int target = up ? index - 1 : index + 1;
        if (target < 0 || target >= visible.size()) {
            return;
        }
        // Swapping the two orderInSide values exchanges the panels without renumbering the rest of
        // the side.
        PanelPlacement first = layout.placementOf(id);
        PanelPlacement second = layout.placementOf(visible.get(target));
        int swap = first.orderInSide();
        first.setOrderInSide(second.orderInSide());
        second.setOrderInSide(swap);
        refreshSide(side);
        focusIconButton(id);
        notifyChanged();
    }

    /** Return focus to the panel's icon button: a rebuild replaces the button that had it. */
    private void focusIconButton(PanelId id) {
        ToggleButton button = iconButtons.get(id);
        if (button != null) {
            button.requestFocus();
        }
    }

    /** Fold every panel on the bottom strip except {@code keepExpanded}. */
    private void enforceBottomExclusivity(PanelId keepExpanded) {
        for (PanelId other : layout.panelsOnSide(DockSide.BOTTOM)) {
            if (other != keepExpanded) {
                layout.placementOf(other).setCollapsed(true);
            }
        }
    }

    // ---- Rendering ------------------------------------------------------------------------------

    /** Re-render one side's region after a change affecting it. */
    private void refreshSide(DockSide side) {
        switch (side) {
            case LEFT -> rebuildLeftNodes();
            case RIGHT -> rebuildRightNodes();
            // Any side other than left and right is treated as the bottom.
            default -> {
                // Bottom panels' icons sit in the left icon column, so both re-render.
                rebuildBottomNodes();
                rebuildLeftNodes();
            }
        }
        // Rebuilding changes which regions have content, so the min/max constraints and divider
        // fractions must follow every rebuild.
        reapplyDividerPositions();
    }

    /** Rebuild the whole left region (stack + icon column, including the bottom panels' icons). */
    private void rebuildLeftNodes() {
        List<PanelId> stack = layout.panelsOnSide(DockSide.LEFT);
        List<PanelId> bottom = layout.panelsOnSide(DockSide.BOTTOM);
        leftStack.getItems().clear();
        // Content holders are reused across rebuilds; each new chrome wrapper takes the panel's
        // existing holder.
        for (PanelId id : stackContentsOf(DockSide.LEFT, stack)) {
            leftStack.getItems().add(buildChromeWrapper(id, DockSide.LEFT));
        }
        // Clearing and re-adding items gives the stack new divider handles, so their release
        // handlers are wired again after every rebuild.
        wireStackSizePersistence(leftStack, DockSide.LEFT);
        leftIconColumn.getChildren().clear();
        for (PanelId id : stack) {
            leftIconColumn.getChildren().add(buildIconButton(id, DockSide.LEFT));
        }
        // The growing spacer pushes the bottom panels' icons to the foot of the column. It is
        // added only when there are bottom icons.
        if (!bottom.isEmpty()) {
            Region spacer = new Region();
            VBox.setVgrow(spacer, Priority.ALWAYS);
            leftIconColumn.getChildren().add(spacer);
        }
        for (PanelId id : bottom) {
            leftIconColumn.getChildren().add(buildIconButton(id, DockSide.BOTTOM));
        }
    }

    /** Rebuild the right region (stack + icon column). */
    private void rebuildRightNodes() {
        List<PanelId> stack = layout.panelsOnSide(DockSide.RIGHT);
        rightStack.getItems().clear();
        for (PanelId id : stackContentsOf(DockSide.RIGHT, stack)) {
            rightStack.getItems().add(buildChromeWrapper(id, DockSide.RIGHT));
        }
        wireStackSizePersistence(rightStack, DockSide.RIGHT);
        rightIconColumn.getChildren().clear();
        for (PanelId id : stack) {
            rightIconColumn.getChildren().add(buildIconButton(id, DockSide.RIGHT));
        }
    }

    /** Rebuild the bottom region: the first expanded bottom panel, if any. */
    private void rebuildBottomNodes() {
        List<PanelId> expanded = expandedOf(layout.panelsOnSide(DockSide.BOTTOM));
        bottomContent.getChildren().clear();
        if (!expanded.isEmpty()) {
            // Exclusivity normally leaves at most one expanded bottom panel. If more remain, only
            // the first in side order is shown.
            Node wrapper = buildChromeWrapper(expanded.get(0), DockSide.BOTTOM);
            bottomContent.getChildren().add(wrapper);
            VBox.setVgrow(wrapper, Priority.ALWAYS);
        }
    }

    /**
     * Place every divider: a collapsed/absent region is pinned via min/max constraints, an expanded
     * one sized from the layout model once it has a real width.
     */
    private void reapplyDividerPositions() {
        boolean anyTabs = anyTabsOpen;
        // Without open tabs, every side region collapses.
        List<PanelId> leftPanels = anyTabs ? layout.panelsOnSide(DockSide.LEFT) : Collections.emptyList();
        List<PanelId> bottomPanels = anyTabs ? layout.panelsOnSide(DockSide.BOTTOM) : Collections.emptyList();
        List<PanelId> leftExpanded = expandedOf(leftPanels);
        // The left icon column also carries the bottom panels' icons.
        boolean leftHasIcons = !leftPanels.isEmpty() || !bottomPanels.isEmpty();
        // The left column stays visible when only bottom panels exist, because their icons live
        // there.
        setFixedWidth(leftIconColumn, leftHasIcons ? ICON_COLUMN_WIDTH : 0);
        setFreeWidth(leftStack, !leftExpanded.isEmpty());
        setGroupWidth(leftGroup, leftHasIcons, !leftExpanded.isEmpty());

        List<PanelId> rightPanels = anyTabs ? layout.panelsOnSide(DockSide.RIGHT) : Collections.emptyList();
        List<PanelId> rightExpanded = expandedOf(rightPanels);
        boolean rightHasIcons = !rightPanels.isEmpty();
        setFixedWidth(rightIconColumn, rightHasIcons ? ICON_COLUMN_WIDTH : 0);
        setFreeWidth(rightStack, !rightExpanded.isEmpty());
        setGroupWidth(rightGroup, rightHasIcons, !rightExpanded.isEmpty());

        List<PanelId> bottomExpanded = expandedOf(bottomPanels);
        setFreeHeight(bottomContent, !bottomExpanded.isEmpty());

        // Divider fractions need real split extents, which may not exist yet, so they are applied
        // on a later pulse.
        reapplyDividerPositionsLater(!leftExpanded.isEmpty(), !rightExpanded.isEmpty(), !bottomExpanded.isEmpty());

        // Split each stack's height among its visible panels.
        applyStackHeights(leftStack, stackContentsOf(DockSide.LEFT, leftPanels));
        applyStackHeights(rightStack, stackContentsOf(DockSide.RIGHT, rightPanels));
    }

    /** Minimum height of a panel within a stack. */
    private static final double MIN_PANEL_HEIGHT = 80;

    /**
     * Split the stack's height among its visible panels: fixed panels keep their recorded sizes (the
     * leftover space is divided among the growable slots by preferred size); when even the fixed
     * panels overflow the stack, they scale down proportionally and the growables bottom out at
     * {@link #MIN_PANEL_HEIGHT}. Deferred while the stack has no laid-out height yet.
     */
    private void applyStackHeights(SplitPane stack, List<PanelId> visible) {
        // With fewer than two panels there is no divider to place.
        if (visible.size() < 2) {
            return; // a single panel simply fills the side
        }
        double total = stack.getHeight();
        if (total <= 0) {
            // The visible list captured here is reused on retry. The call repeats every pulse
            // until the stack has a height.
            Platform.runLater(() -> applyStackHeights(stack, visible));
            return;
        }
        List<PanelId> growables = new ArrayList<>();
        for (PanelId id : visible) {
            if (GROWABLE_PANELS.contains(id)) {
                growables.add(id);
            }
        }
        if (growables.isEmpty()) {
            // No growable: the lowest slot takes the leftover space instead.
            growables.add(visible.get(visible.size() - 1));
        }

        List<PanelId> fixed = new ArrayList<>(visible);
        fixed.removeAll(growables);
        double fixedPreferred = 0;
        for (PanelId id : fixed) {
            fixedPreferred += layout.panelHeight(id);
        }
        // Fixed panels keep their recorded sizes unless they would leave the growables less than
        // their minimum; then they shrink proportionally, each floored at the minimum.
        double fixedBudget = Math.max(0, total - MIN_PANEL_HEIGHT * growables.size());
        double fixedScale = (fixedPreferred > fixedBudget && fixedPreferred > 0)
                ? fixedBudget / fixedPreferred : 1;
        Map<PanelId, Double> heights = new EnumMap<>(PanelId.class);
        double fixedAllocated = 0;
        for (PanelId id : fixed) {
            // The per-panel floor can push the fixed sum past the budget when there are many fixed
            // panels. The leftover floor below still gives each growable at least its minimum.
            double height = Math.max(MIN_PANEL_HEIGHT, layout.panelHeight(id) * fixedScale);
            heights.put(id, height);
            fixedAllocated += height;
        }

        // Growables take the remaining space in their recorded proportion, floored at the minimum.
        double preferredSum = 0;
        for (PanelId id : growables) {
            preferredSum += layout.panelHeight(id);
        }
        double leftover = Math.max(total - fixedAllocated, MIN_PANEL_HEIGHT * growables.size());
        for (PanelId id : growables) {
            // If every recorded growable height is 0, the growables split the leftover equally.
            double weight = preferredSum > 0
                    ? layout.panelHeight(id) / preferredSum : 1.0 / growables.size();
            heights.put(id, Math.max(MIN_PANEL_HEIGHT, leftover * weight));
        }

        double cumulative = 0;
        // Only n-1 dividers are set; the last panel's height is whatever remains below the last
        // divider.
        for (int i = 0; i < visible.size() - 1; i++) {
            cumulative += heights.get(visible.get(i));
            // Positions are fractions of the stack's current height. For example, a cumulative
            // height of 260 in a 600 px stack gives 0.433.
            stack.setDividerPosition(i, cumulative / total);
        }
    }

    /**
     * A group (strip + stack) hugs its strip when the side has only folded tabs ({@code expanded} =
     * false) rather than surrendering the strip's space to an empty free region; with no tabs at all
     * the whole group collapses to nothing.
     */
    private void setGroupWidth(HBox group, boolean hasPanels, boolean expanded) {
        if (expanded) {
            group.setMinWidth(Region.USE_COMPUTED_SIZE);
            group.setMaxWidth(Double.MAX_VALUE);
        } else if (hasPanels) {
            // A side with only folded panels shrinks to exactly the icon column width, 34 px.
            group.setMinWidth(ICON_COLUMN_WIDTH);
            group.setMaxWidth(ICON_COLUMN_WIDTH);
        } else {
            group.setMinWidth(0);
            group.setMaxWidth(0);
        }
    }

    /** Pin a region to a fixed width (0 to none). */
    private void setFixedWidth(Region region, double width) {
        region.setMinWidth(width);
        region.setMaxWidth(width);
        region.setPrefWidth(width);
    }

    /** Let a region take free space when it has content, or collapse to nothing otherwise. */
    private void setFreeWidth(Region region, boolean hasContent) {
        // USE_COMPUTED_SIZE restores the region's default minimum rather than a fixed number.
        region.setMinWidth(hasContent ? Region.USE_COMPUTED_SIZE : 0);
        region.setMaxWidth(hasContent ? Double.MAX_VALUE : 0);
    }

    /** Height analogue of {@link #setFreeWidth}: collapse an empty region or let a full one fill. */
    private void setFreeHeight(Region region, boolean hasContent) {
        region.setMinHeight(hasContent ? Region.USE_COMPUTED_SIZE : 0);
        region.setMaxHeight(hasContent ? Double.MAX_VALUE : 0);
    }

    /** The expanded (not collapsed) subsequence of {@code ids}, in order. */
    private List<PanelId> expandedOf(List<PanelId> ids) {
        List<PanelId> out = new ArrayList<>();
        for (PanelId id : ids) {
            if (!layout.placementOf(id).collapsed()) {
                out.add(id);
            }
        }
        return out;
    }

    /**
     * The panels a side's region actually shows: the maximized panel alone or the expanded
     * subsequence.
     */
    private List<PanelId> stackContentsOf(DockSide side, List<PanelId> stack) {
        PanelId maximized = maximizedOn(side);
        // maximizedOn may drop a stale maximize here, and the side then falls back to its expanded
        // panels.
        return maximized != null
                ? Collections.singletonList(maximized)
                : expandedOf(stack);
    }

    // ---- Node builders --------------------------------------------------------------------------

    /**
     * Build a side's icon button: selected = expanded, deselected = folded; a click folds or expands.
     * The newest button per panel is remembered for focus handling.
     */
    private ToggleButton buildIconButton(PanelId id, DockSide side) {
        ToggleButton button = new ToggleButton(id.icon());
        button.setMinSize(ICON_BUTTON_SIZE, ICON_BUTTON_SIZE);
        button.setPrefSize(ICON_BUTTON_SIZE, ICON_BUTTON_SIZE);
        button.setMaxSize(ICON_BUTTON_SIZE, ICON_BUTTON_SIZE);
        // Without padding the glyph fits the small square instead of being elided to nothing.
        button.setPadding(Insets.EMPTY);
        button.setTooltip(new Tooltip(id.displayName()));
        button.setSelected(!layout.placementOf(id).collapsed());
        // The toggle has already flipped its selection when the action fires, so an unselected
        // button means "collapse".
        button.setOnAction(e -> setCollapsed(id, !button.isSelected()));
        // Right-click a button to reorder it or move it to another side.
        ContextMenu contextMenu = new ContextMenu();
        contextMenu.getItems().addAll(moveMenuItems(id, side, false));
        button.setContextMenu(contextMenu);
        // Each panel sits on one side and gets one button per rebuild, so this entry always holds
        // the button currently in the scene.
        iconButtons.put(id, button);
        return button;
    }

    /** A panel's chrome: a small header above the content — title, maximize, ⋮ move, and −. */
    private Node buildChromeWrapper(PanelId id, DockSide side) {
        Label title = new Label(id.displayName());
        title.setStyle(HEADER_STYLE);

        Region spacer = new Region();
        HBox.setHgrow(spacer, Priority.ALWAYS);

        // ⋮ opens the reorder and "Move to …" menu.
        Button moveButton = new Button("⋮");
        ContextMenu moveMenu = new ContextMenu();
        moveMenu.getItems().addAll(moveMenuItems(id, side, true));
        moveButton.setOnAction(e -> moveMenu.show(moveButton, Side.BOTTOM, 0, 0));

        Button collapseButton = new Button("-");
        collapseButton.setOnAction(e -> setCollapsed(id, true));

        HBox header = new HBox(4, title, spacer);
        // Maximize only where it acts: a side needs 2+ expanded panels to have a sibling to hide.
        if (expandedOf(layout.panelsOnSide(side)).size() > 1) {
            boolean maximized = maximizedOn(side) == id;
            Button maximizeButton = new Button(maximized ? "⤡" : "⤢");
            maximizeButton.setTooltip(new Tooltip(maximized ? "Restore" : "Maximize"));
            // The maximized flag is captured at build time. This is correct because every maximize
            // change rebuilds the side and its buttons.
            maximizeButton.setOnAction(e -> setMaximized(id, !maximized));
            header.getChildren().add(maximizeButton);
        }
        header.getChildren().addAll(moveButton, collapseButton);
        header.setAlignment(Pos.CENTER_LEFT);
        header.setPadding(new Insets(4));
        header.setStyle(HEADER_BAR_STYLE);

        // Content fills the wrapper's remaining height below the header.
        ScrollPane content = contentHolders.get(id);
        VBox.setVgrow(content, Priority.ALWAYS);
        return new VBox(header, content);
    }

    private static final String HEADER_STYLE = "-fx-font-weight: bold; -fx-font-size: 1.1em;";

    private static final String HEADER_BAR_STYLE =
            "-fx-background-color: -fx-text-box-border; -fx-padding: 4;";

    private static final double ICON_BUTTON_SIZE = 28;

    /**
     * 28 + 6 = 34 px: the button plus a margin around it.
     */
    private static final double ICON_COLUMN_WIDTH = ICON_BUTTON_SIZE + 6;

    /** Menu items for {@code id}: "Move Up"/"Move Down" on left/right, then "Move to" every other side. */
    private List<MenuItem> moveMenuItems(PanelId id, DockSide currentSide, boolean activeOnly) {
        List<MenuItem> items = new ArrayList<>();

        // Move-within-side comes first and only for the left and right stacks. With activeOnly
        // (the header menu) the order is taken among expanded panels; the icon button menu uses
        // all panels on the side, matching its icon column.
        if (currentSide == DockSide.LEFT || currentSide == DockSide.RIGHT) {
            List<PanelId> stack = activeOnly
                    ? expandedOf(layout.panelsOnSide(currentSide))
                    : layout.panelsOnSide(currentSide);
            int index = stack.indexOf(id);
            // A panel alone in the list gets no reorder items and no separator.
            if (index >= 0 && stack.size() > 1) {
                MenuItem moveUp = new MenuItem("Move Up");
                moveUp.setDisable(index == 0);
                moveUp.setOnAction(e -> moveWithinSide(id, true, activeOnly));
                MenuItem moveDown = new MenuItem("Move Down");
                moveDown.setDisable(index == stack.size() - 1);
                moveDown.setOnAction(e -> moveWithinSide(id, false, activeOnly));
                items.add(moveUp);
                items.add(moveDown);
                items.add(new SeparatorMenuItem());
            }
        }
        // Every side except the current one is offered, so the menu holds one "Move to" item per
        // other side.
        for (DockSide side : DockSide.values()) {
            if (side == currentSide) {
                continue;
            }
            MenuItem item = new MenuItem("Move to " + side.displayName());
            item.setOnAction(e -> movePanel(id, side));
            items.add(item);
        }
        return items;
    }

    /**
     * Apply the side sizes as divider fractions on a later pulse, retrying until every expanded
     * side's split has a real extent to divide by.
     */
    private void reapplyDividerPositionsLater(boolean leftExpanded, boolean rightExpanded, boolean bottomExpanded) {
        Platform.runLater(() -> {
            // Only expanded sides must have a positive extent. Collapsed sides are already pinned
            // by constraints and do not block the retry.
            boolean notReadyYet = (leftExpanded && leftSplit.getWidth() <= 0)
                    || (rightExpanded && rightSplit.getWidth() <= 0)
                    || (bottomExpanded && outerSplit.getHeight() <= 0);
            if (notReadyYet) {
                reapplyDividerPositionsLater(leftExpanded, rightExpanded, bottomExpanded);
                return;
            }
            if (leftExpanded) {
                // Example: a preferred left size of 300 in a 1200 px split gives fraction 0.25,
                // placing the divider after the left group at 0.25.
                setDividerPosition(leftSplit, leftGroup, true,
                        layout.preferredSize(DockSide.LEFT) / leftSplit.getWidth());
            }
            if (rightExpanded) {
                setDividerPosition(rightSplit, rightGroup, false,
                        layout.preferredSize(DockSide.RIGHT) / rightSplit.getWidth());
            }
            if (bottomExpanded) {
                // Example: a preferred bottom height of 200 in an 800 px split gives fraction
                // 0.25. The divider sits before the bottom region at 0.75.
                setDividerPosition(outerSplit, bottomContent, false,
                        layout.preferredSize(DockSide.BOTTOM) / outerSplit.getHeight());
            }
        });
    }

    /**
     * Place the divider adjacent to a region: {@code regionIsStart} says whether the region is the
     * left/top child (divider after it at position {@code fraction}) or the right/bottom one (divider
     * before it, at {@code 1 - fraction}).
     */
    private void setDividerPosition(SplitPane split, Node region, boolean regionIsStart, double fraction) {
        int index = split.getItems().indexOf(region);
        if (index < 0) {
            return;
        }
        // A region at item index i has divider i after it when it leads, or divider i-1 before it
        // when it trails.
        int dividerIndex = regionIsStart ? index : index - 1;
        double[] positions = split.getDividerPositions();
        // If the region is the only item or the index does not map to an existing divider, the
        // call leaves the split unchanged.
        if (dividerIndex < 0 || dividerIndex >= positions.length) {
            return;
        }
        split.setDividerPosition(dividerIndex, regionIsStart ? fraction : 1.0 - fraction);
    }

    // ---- Divider size persistence ---------------------------------------------------------------

    /**
     * Persist a side's size from user drags of its edge divider; {@code invert} maps the divider's
     * trailing fraction to the side's size (right and bottom sides); {@code verticalSplit} reads the
     * split's height instead of its width (the bottom side).
     */
    private void wireSizePersistence(SplitPane split, DockSide side, boolean invert, boolean verticalSplit) {
        // Nothing to persist without a divider.
        if (split.getDividers().isEmpty()) {
            return;
        }
        attachDividerDragHandle(split, side, invert, verticalSplit);
    }

    /**
     * Attach persistence to the divider's drag handle. SplitPane creates its handles only on layout,
     * hence the defer while none exist yet.
     */
    private void attachDividerDragHandle(SplitPane split, DockSide side, boolean invert, boolean verticalSplit) {
        List<Node> handles = ownDividerHandles(split);
        // Retries each pulse until the skin has created the handle. The handler is then attached
        // once, since these outer splits are never rebuilt.
        if (handles.isEmpty()) {
            // Not yet laid out; wire next pulse.
            Platform.runLater(() -> attachDividerDragHandle(split, side, invert, verticalSplit));
            return;
        }
        // A release without divider movement records the unchanged fraction, which is harmless.
        Node handle = handles.get(0);
        handle.addEventHandler(MouseEvent.MOUSE_RELEASED, e -> {
            // Recording the size in these states would save a collapsed divider position as the
            // side's real size.
            if (!anyTabsOpen || expandedOf(layout.panelsOnSide(side)).isEmpty()) {
                // No tabs or nothing expanded: the divider position does not reflect a real side
                // size, so it is not recorded.
                return;
            }
            // Example: right split width 1000 and divider at 0.7 give an inverted fraction of 0.3,
            // so 300 px is recorded.
            double fraction = split.getDividers().get(0).getPosition();
            if (invert) {
                fraction = 1.0 - fraction;
            }
            double containerExtent = verticalSplit ? split.getHeight() : split.getWidth();
            layout.setPreferredSize(side, fraction * containerExtent);
            sizePersistDebounce.playFromStart();
        });
    }

    /** The divider handles that are direct children of this pane; nested panes' handles are skipped. */
    private static List<Node> ownDividerHandles(SplitPane split) {
        List<Node> handles = new ArrayList<>();
        // lookupAll also descends into nested split panes. The parent check keeps only this pane's
        // own handles, otherwise the left split would pick up the right split's handle.
        for (Node node : split.lookupAll(".split-pane-divider")) {
            if (node.getParent() == split) {
                handles.add(node);
            }
        }
        return handles;
    }

    /**
     * Persist panel heights from the stack's own dividers: on release, every visible panel's current
     * height is recorded.
     */
    private void wireStackSizePersistence(SplitPane stack, DockSide side) {
        List<Node> handles = ownDividerHandles(stack);
        // Until the handle count matches the divider count, the stack has not been laid out since
        // its last rebuild, so wiring is deferred.
        if (handles.size() != stack.getDividers().size()) {
            // One handle per divider; they exist only after the stack's next layout.
            Platform.runLater(() -> wireStackSizePersistence(stack, side));
            return;
        }
        for (Node handle : handles) {
            handle.addEventHandler(MouseEvent.MOUSE_RELEASED, e -> {
                // The side is re-read at release time, so a maximize or collapse after wiring is
                // taken into account.
                List<PanelId> visible = stackContentsOf(side, layout.panelsOnSide(side));
                List<Node> items = stack.getItems();
                // If the model and the rendered items disagree in count, slots cannot be paired,
                // and nothing is recorded.
                if (visible.size() != items.size()) {
                    return;
                }
                for (int slot = 0; slot < visible.size(); slot++) {
                    // Only visible panels are recorded; the others keep their sizes.
                    layout.setPanelHeight(visible.get(slot), items.get(slot).getBoundsInParent().getHeight());
                }
                sizePersistDebounce.playFromStart();
            });
        }
    }

}
