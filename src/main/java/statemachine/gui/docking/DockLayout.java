package statemachine.gui.docking;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Snapshot of how the side areas distribute their panels: each area's
 * preferred strip size, optional per-panel heights and the side, order and
 * collapsed state of every individual panel.
 *
 * <p>{@link #hardcodedDefault()} builds the default layout purely in code,
 * without reading any settings.</p>
 */
public final class DockLayout {

    // Default strip sizes in pixels.
    private static final double DEFAULT_LEFT_WIDTH = 240;
    /**
     * The default sizes are pixel widths for LEFT and RIGHT and a pixel height for BOTTOM.
     */
    private static final double DEFAULT_RIGHT_WIDTH = 130;
    private static final double DEFAULT_BOTTOM_HEIGHT = 150;
    /**
     * Package-private fallback for panelHeight when no explicit height is set for a panel.
     */
    static final double DEFAULT_PANEL_HEIGHT = 200;

    /**
     * A panel may have no entry here, and placementOf then returns null. EnumMap iterates in
     * PanelId declaration order.
     */
    private final Map<PanelId, PanelPlacement> placements = new EnumMap<>(PanelId.class);
    private final Map<DockSide, Double> preferredSizes = new EnumMap<>(DockSide.class);
    private final Map<PanelId, Double> panelHeights = new EnumMap<>(PanelId.class);

    private DockLayout() {
    }

    /**
     * Hardcoded default: all panels except the app log on the left, app log
     * at the bottom, default strip sizes. Never touches the settings file.
     */
    public static DockLayout hardcodedDefault() {
        // Every PanelId must get a placement here: DockPreferences.load and save call placementOf
        // for all ids without a null check.
        DockLayout layout = new DockLayout();
        layout.placements.put(PanelId.INPUTS, new PanelPlacement(DockSide.LEFT, true, 0));
        layout.placements.put(PanelId.TRACE, new PanelPlacement(DockSide.LEFT, false, 1));
        layout.placements.put(PanelId.ENABLED_TRANSITIONS, new PanelPlacement(DockSide.LEFT, false, 2));
        layout.placements.put(PanelId.BITRACE, new PanelPlacement(DockSide.LEFT, true, 3));
        layout.placements.put(PanelId.PROPERTIES, new PanelPlacement(DockSide.LEFT, true, 0));
        layout.placements.put(PanelId.MODEL_PROPERTIES, new PanelPlacement(DockSide.LEFT, true, 1));
        layout.placements.put(PanelId.APP_LOG, new PanelPlacement(DockSide.BOTTOM, true, 0));

        layout.preferredSizes.put(DockSide.LEFT, DEFAULT_LEFT_WIDTH);
        layout.preferredSizes.put(DockSide.RIGHT, DEFAULT_RIGHT_WIDTH);
        layout.preferredSizes.put(DockSide.BOTTOM, DEFAULT_BOTTOM_HEIGHT);
        return layout;
    }

    /** Empty layout without any placements; only used as a restore base. */
    public static DockLayout empty() {
        return new DockLayout();
    }

    /** Deep copy. */
    public DockLayout copy() {
        DockLayout copy = new DockLayout();
        for (Map.Entry<PanelId, PanelPlacement> entry : placements.entrySet()) {
            // Placements are mutable (normalizeOrders rewrites them in place), so each one is
            // copied. Double values are immutable, so putAll suffices.
            copy.placements.put(entry.getKey(), entry.getValue().copy());
        }
        copy.preferredSizes.putAll(preferredSizes);
        copy.panelHeights.putAll(panelHeights);
        return copy;
    }

    public PanelPlacement placementOf(PanelId id) {
        return placements.get(id);
    }

    public void setPlacement(PanelId id, PanelPlacement placement) {
        // The passed object itself is stored, so later changes to it show up in this layout.
        placements.put(id, placement);
    }

    public double preferredSize(DockSide side) {
        return preferredSizes.getOrDefault(side, DEFAULT_LEFT_WIDTH);
    }

    public void setPreferredSize(DockSide side, double pixels) {
        preferredSizes.put(side, pixels);
    }

    /** Preferred height of a single panel. */
    public double panelHeight(PanelId id) {
        // hasPanelHeight tells explicit values apart from this default, and only explicit values
        // are persisted.
        return panelHeights.getOrDefault(id, DEFAULT_PANEL_HEIGHT);
    }

    public void setPanelHeight(PanelId id, double pixels) {
        panelHeights.put(id, pixels);
    }

    public boolean hasPanelHeight(PanelId id) {
        return panelHeights.containsKey(id);
    }

    /** All panels of an area, sorted by their position there. */
    public List<PanelId> panelsOnSide(DockSide side) {
        List<PanelId> result = new ArrayList<>();
        // Walking enum values and then sorting stably means panels with equal orderInSide keep
        // PanelId declaration order.
        for (PanelId id : PanelId.values()) {
            PanelPlacement placement = placements.get(id);
            if (placement != null && placement.side() == side) {
                result.add(id);
            }
        }
        result.sort(Comparator.comparingInt((PanelId id) -> placements.get(id).orderInSide()));
        return result;
    }

    /** Order value for a panel that is appended to the end of an area. */
    public int nextOrderInSide(DockSide side) {
        // An empty area yields 0; orders 0, 1, 3 yield 4.
        int max = -1;
        for (PanelId id : panelsOnSide(side)) {
            max = Math.max(max, placements.get(id).orderInSide());
        }
        return max + 1;
    }

    /** Re-assigns gapless order values within every area. */
    public void normalizeOrders() {
        // Orders 2, 5, 9 become 0, 1, 2. Duplicate orders are split by PanelId declaration order.
        for (DockSide side : DockSide.values()) {
            List<PanelId> panels = panelsOnSide(side);
            for (int i = 0; i < panels.size(); i++) {
                placements.get(panels.get(i)).setOrderInSide(i);
            }
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof DockLayout)) {
            return false;
        }
        DockLayout other = (DockLayout) obj;
        // PanelPlacement defines value equality, so two layouts are equal when all placements,
        // sizes and heights match.
        return placements.equals(other.placements)
                && preferredSizes.equals(other.preferredSizes)
                && panelHeights.equals(other.panelHeights);
    }

    @Override
    public int hashCode() {
        return Objects.hash(placements, preferredSizes, panelHeights);
    }
}
