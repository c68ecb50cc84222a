package statemachine.gui.docking;

import statemachine.gui.settings.SettingsFile;

/**
 * Loads and persists a {@link DockLayout} to the application settings file
 * (single {@link SettingsFile}, "docking." prefix).
 *
 * <p>Without stored layout settings the
 * {@link DockLayout#hardcodedDefault() hardcoded default} applies.</p>
 */
public final class DockPreferences {

    private static final String KEY_PREFIX = "docking.";
    private static final String KEY_SIDE_SUFFIX = ".side";
    private static final String KEY_COLLAPSED_SUFFIX = ".collapsed";
    private static final String KEY_ORDER_SUFFIX = ".order";
    private static final String KEY_SIZE_PX_PREFIX = "docking.sizePx.";

    /**
     * Obsolete size key. No longer read; whenever sizes are written, these
     * entries are removed from the settings file.
     */
    private static final String OBSOLETE_SIZE_KEY_PREFIX = "docking.size.";

    /** Preferred height of a single panel. */
    private static final String KEY_HEIGHT_PX_PREFIX = "docking.heightPx.";

    private DockPreferences() {
    }

    /**
     * Loads the persisted layout. Missing single values (side, collapsed, order,
     * sizes) fall back to the corresponding value of the
     * {@link DockLayout#hardcodedDefault() hardcoded default}; sizes stored by
     * divider drags alone are read as well.
     */
    public static DockLayout load() {
        SettingsFile settings = SettingsFile.load();
        DockLayout fallback = DockLayout.hardcodedDefault();

        DockLayout layout = DockLayout.empty();
        for (PanelId id : PanelId.values()) {
            // This is never null because hardcodedDefault places every PanelId; a new constant
            // without a default placement fails here.
            PanelPlacement fallbackPlacement = fallback.placementOf(id);
            String sideName = settings.getString(KEY_PREFIX + id.name() + KEY_SIDE_SUFFIX,
                    fallbackPlacement.side().name());
            // An unknown stored side name makes valueOf throw IllegalArgumentException, which load
            // does not catch.
            DockSide side = DockSide.valueOf(sideName);
            boolean collapsed = settings.getBoolean(KEY_PREFIX + id.name() + KEY_COLLAPSED_SUFFIX,
                    fallbackPlacement.collapsed());
            int order = settings.getInt(KEY_PREFIX + id.name() + KEY_ORDER_SUFFIX,
                    fallbackPlacement.orderInSide());
            layout.setPlacement(id, new PanelPlacement(side, collapsed, order));
        }
        for (DockSide side : DockSide.values()) {
            double pixels = settings.getDouble(KEY_SIZE_PX_PREFIX + side.name(), fallback.preferredSize(side));
            layout.setPreferredSize(side, pixels);
        }

        // Per-panel heights are optional: panels without a value keep the
        // default height of the DockLayout.
        for (PanelId id : PanelId.values()) {
            // NaN marks a missing value, so a stored NaN is also treated as absent.
            double pixels = settings.getDouble(KEY_HEIGHT_PX_PREFIX + id.name(), Double.NaN);
            if (!Double.isNaN(pixels)) {
                layout.setPanelHeight(id, pixels);
            }
        }

        // Stored orders may contain gaps or duplicates; normalizing makes them 0..n-1 within each
        // area.
        layout.normalizeOrders();
        return layout;
    }

    /**
     * Persists the complete layout (placements and preferred sizes) and
     * writes the settings file immediately.
     */
    public static void save(DockLayout layout) {
        SettingsFile settings = SettingsFile.load();
        for (PanelId id : PanelId.values()) {
            PanelPlacement placement = layout.placementOf(id);
            // placementOf must be non-null for every PanelId, or this call fails.
            settings.putString(KEY_PREFIX + id.name() + KEY_SIDE_SUFFIX, placement.side().name());
            settings.putBoolean(KEY_PREFIX + id.name() + KEY_COLLAPSED_SUFFIX, placement.collapsed());
            settings.putInt(KEY_PREFIX + id.name() + KEY_ORDER_SUFFIX, placement.orderInSide());
        }
        // A full save also writes everything savePreferredSizes writes.
        putPreferredSizes(settings, layout);
        settings.save();
    }

    /**
     * Persists only the preferred pixel sizes and panel heights and writes
     * the settings file immediately.
     */
    public static void savePreferredSizes(DockLayout layout) {
        SettingsFile settings = SettingsFile.load();
        putPreferredSizes(settings, layout);
        settings.save();
    }

    private static void putPreferredSizes(SettingsFile settings, DockLayout layout) {
        for (DockSide side : DockSide.values()) {
            settings.putDouble(KEY_SIZE_PX_PREFIX + side.name(), layout.preferredSize(side));
            // Obsolete size entries are cleaned up whenever sizes are written.
            settings.remove(OBSOLETE_SIZE_KEY_PREFIX + side.name());
        }
        // Only panels with an explicitly set height are written.
        for (PanelId id : PanelId.values()) {
            // Heights that are not set are not removed, so values stored earlier stay in the
            // settings file.
            if (layout.hasPanelHeight(id)) {
                settings.putDouble(KEY_HEIGHT_PX_PREFIX + id.name(), layout.panelHeight(id));
            }
        }
    }
}
