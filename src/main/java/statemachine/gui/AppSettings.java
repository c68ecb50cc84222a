package statemachine.gui;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.DoubleProperty;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

import statemachine.gui.settings.SettingsFile;

/**
 * User-adjustable application preferences, shown in the settings dialog.
 *
 * <p>Every setting is persisted to the settings file (see {@link SettingsFile}) the
 * moment it changes (listeners on each property in the static initializer below), and
 * read back from that same file at startup. Each change is logged to the application
 * log, including the file path it was saved to.
 */
public final class AppSettings {
    /** Settings file keys and human-readable names, one pair per setting below. */
    private static final String IGNORE_LYT_CACHE_KEY = "ignoreLytCache";
    private static final String IGNORE_LYT_CACHE_DISPLAY_NAME = "Ignore Cached Layout (.lyt)";
    private static final String SHOW_TOOLBAR_LABELS_KEY = "showToolbarLabels";
    private static final String SHOW_TOOLBAR_LABELS_DISPLAY_NAME = "Show Toolbar Labels";
    private static final String AUTO_FIT_INITIALLY_KEY = "autoFitInitially";
    private static final String AUTO_FIT_INITIALLY_DISPLAY_NAME = "Auto Fit initially";
    private static final String SHOW_BOUNDING_BOX_KEY = "showBoundingBox";
    private static final String SHOW_BOUNDING_BOX_DISPLAY_NAME = "Show Bounding Box";
    /**
     * Although shown as a speed, the stored value is seconds between steps, so a larger value
     * means slower autorun.
     */
    private static final String AUTORUN_INTERVAL_SECONDS_KEY = "autorunIntervalSeconds";
    private static final String AUTORUN_INTERVAL_SECONDS_DISPLAY_NAME = "Autorun Speed";
    private static final String MULTILINE_THRESHOLD_KEY = "multilineThreshold";
    private static final String MULTILINE_THRESHOLD_DISPLAY_NAME = "Multiline Edge Threshold";
    private static final String LABEL_COLLISION_AVOIDANCE_KEY = "labelCollisionAvoidance";
    private static final String LABEL_COLLISION_AVOIDANCE_DISPLAY_NAME = "Avoid Overlapping Edge Labels";
    private static final String SMOOTH_EDGES_INITIALLY_KEY = "smoothEdgesInitially";
    private static final String SMOOTH_EDGES_INITIALLY_DISPLAY_NAME = "Smooth Edges initially";
    private static final String DOT_PATH_KEY = "dotPath";
    private static final String DOT_PATH_DISPLAY_NAME = "Graphviz 'dot' Path";

    /**
     * These bounds are used by the dialog's slider and spinner. Values read from the settings file
     * are not clamped to them here.
     */
    public static final double MIN_AUTORUN_INTERVAL_SECONDS = 0.1;
    public static final double MAX_AUTORUN_INTERVAL_SECONDS = 2.0;
    public static final double DEFAULT_AUTORUN_INTERVAL_SECONDS = 0.5;

    public static final int MIN_MULTILINE_THRESHOLD = 2;
    public static final int MAX_MULTILINE_THRESHOLD = 20;
    public static final int DEFAULT_MULTILINE_THRESHOLD = 3;

    /**
     * Read once during class initialization. It must stay declared above the property fields:
     * static initializers run in textual order, and those fields take their starting values from
     * it.
     */
    private static final SettingsFile INITIAL = SettingsFile.load();

    /** Whether the .lyt layout cache file should be ignored. */
    private static final BooleanProperty ignoreLytCache =
            new SimpleBooleanProperty(INITIAL.getBoolean(IGNORE_LYT_CACHE_KEY, false));
    /** Whether toolbar buttons show their text label next to each icon. */
    private static final BooleanProperty showToolbarLabels =
            new SimpleBooleanProperty(INITIAL.getBoolean(SHOW_TOOLBAR_LABELS_KEY, true));
    /** Whether Fit to Size runs automatically when a machine is loaded. */
    private static final BooleanProperty autoFitInitially =
            new SimpleBooleanProperty(INITIAL.getBoolean(AUTO_FIT_INITIALLY_KEY, false));
    /** Whether edges are drawn smoothed by default. */
    private static final BooleanProperty smoothEdgesInitially =
            new SimpleBooleanProperty(INITIAL.getBoolean(SMOOTH_EDGES_INITIALLY_KEY, false));
    /** Whether graph elements' bounding boxes are drawn by default. */
    private static final BooleanProperty showBoundingBox =
            new SimpleBooleanProperty(INITIAL.getBoolean(SHOW_BOUNDING_BOX_KEY, false));
    /** Seconds between steps/scans during autorun. */
    private static final DoubleProperty autorunIntervalSeconds =
            new SimpleDoubleProperty(INITIAL.getDouble(AUTORUN_INTERVAL_SECONDS_KEY, DEFAULT_AUTORUN_INTERVAL_SECONDS));
    /**
     * Minimum number of parallel edges before their labels are broken across multiple
     * lines in the diagram instead of written on a single line.
     */
    private static final IntegerProperty multilineThreshold =
            new SimpleIntegerProperty(INITIAL.getInt(MULTILINE_THRESHOLD_KEY, DEFAULT_MULTILINE_THRESHOLD));
    /** Whether edge labels should avoid overlapping each other. */
    private static final BooleanProperty labelCollisionAvoidanceEnabled =
            new SimpleBooleanProperty(INITIAL.getBoolean(LABEL_COLLISION_AVOIDANCE_KEY, true));
    /**
     * Absolute path to the Graphviz {@code dot} executable,
     * or an empty string to fall back to auto-detection.
     */
    private static final StringProperty dotPath =
            new SimpleStringProperty(INITIAL.getString(DOT_PATH_KEY, ""));

    static {
        // Listeners are attached only after every property holds its loaded value, so startup
        // writes nothing back. JavaFX calls a change listener only when the value actually
        // differs, so setting a property to its current value never touches the file.
        ignoreLytCache.addListener((obs, was, ignore) ->
                persist(IGNORE_LYT_CACHE_KEY, IGNORE_LYT_CACHE_DISPLAY_NAME, ignore));
        showToolbarLabels.addListener((obs, was, show) ->
                persist(SHOW_TOOLBAR_LABELS_KEY, SHOW_TOOLBAR_LABELS_DISPLAY_NAME, show));
        autoFitInitially.addListener((obs, was, fit) ->
                persist(AUTO_FIT_INITIALLY_KEY, AUTO_FIT_INITIALLY_DISPLAY_NAME, fit));
        showBoundingBox.addListener((obs, was, show) ->
                persist(SHOW_BOUNDING_BOX_KEY, SHOW_BOUNDING_BOX_DISPLAY_NAME, show));
        // The listener receives a Number; doubleValue() selects the double overload of persist,
        // and intValue() below selects the int one.
        autorunIntervalSeconds.addListener((obs, was, seconds) ->
                persist(AUTORUN_INTERVAL_SECONDS_KEY, AUTORUN_INTERVAL_SECONDS_DISPLAY_NAME, seconds.doubleValue()));
        multilineThreshold.addListener((obs, was, threshold) ->
                persist(MULTILINE_THRESHOLD_KEY, MULTILINE_THRESHOLD_DISPLAY_NAME, threshold.intValue()));
        labelCollisionAvoidanceEnabled.addListener((obs, was, enabled) -> persist(
                LABEL_COLLISION_AVOIDANCE_KEY, LABEL_COLLISION_AVOIDANCE_DISPLAY_NAME, enabled));
        smoothEdgesInitially.addListener((obs, was, smooth) ->
                persist(SMOOTH_EDGES_INITIALLY_KEY, SMOOTH_EDGES_INITIALLY_DISPLAY_NAME, smooth));
        dotPath.addListener((obs, was, path) ->
                persist(DOT_PATH_KEY, DOT_PATH_DISPLAY_NAME, path));
    }

    private AppSettings() {}

    /**
     * The returned property is the live one: any set() through it writes the settings file at once
     * via the listeners above.
     */
    public static BooleanProperty ignoreLytCacheProperty() { return ignoreLytCache; }
    public static boolean ignoreLytCache() { return ignoreLytCache.get(); }

    public static BooleanProperty showToolbarLabelsProperty() { return showToolbarLabels; }
    public static boolean showToolbarLabels() { return showToolbarLabels.get(); }

    public static BooleanProperty autoFitInitiallyProperty() { return autoFitInitially; }
    public static boolean autoFitInitially() { return autoFitInitially.get(); }

    public static BooleanProperty showBoundingBoxProperty() { return showBoundingBox; }
    public static boolean showBoundingBox() { return showBoundingBox.get(); }

    public static DoubleProperty autorunIntervalSecondsProperty() { return autorunIntervalSeconds; }
    public static double autorunIntervalSeconds() { return autorunIntervalSeconds.get(); }

    public static IntegerProperty multilineThresholdProperty() { return multilineThreshold; }
    public static int multilineThreshold() { return multilineThreshold.get(); }

    public static BooleanProperty labelCollisionAvoidanceEnabledProperty() {
        return labelCollisionAvoidanceEnabled;
    }

    public static boolean labelCollisionAvoidanceEnabled() {
        return labelCollisionAvoidanceEnabled.get();
    }

    public static BooleanProperty smoothEdgesInitiallyProperty() { return smoothEdgesInitially; }
    public static boolean smoothEdgesInitially() { return smoothEdgesInitially.get(); }

    public static StringProperty dotPathProperty() { return dotPath; }
    public static String dotPath() { return dotPath.get(); }

    /**
     * Writes one persisted setting back to the settings file, logging the change (and
     * its destination path) to the application log under the given display name.
     */
    private static void persist(String key, String displayName, boolean value) {
        // Reloads the file instead of reusing INITIAL, so the save starts from its current
        // contents rather than the startup snapshot. Each change is a separate load and save, run
        // on whichever thread set the property.
        SettingsFile settings = SettingsFile.load();
        settings.putBoolean(key, value);
        settings.save();
        AppLog.log("Setting '" + displayName + "' changed to " + value
                + " (saved to " + SettingsFile.path() + ")");
    }

    private static void persist(String key, String displayName, double value) {
        SettingsFile settings = SettingsFile.load();
        settings.putDouble(key, value);
        settings.save();
        AppLog.log("Setting '" + displayName + "' changed to " + value
                + " (saved to " + SettingsFile.path() + ")");
    }

    private static void persist(String key, String displayName, int value) {
        SettingsFile settings = SettingsFile.load();
        settings.putInt(key, value);
        settings.save();
        AppLog.log("Setting '" + displayName + "' changed to " + value
                + " (saved to " + SettingsFile.path() + ")");
    }

    /**
     * Expects a non-null value. An empty string means auto-detection and is logged as such rather
     * than as a blank.
     */
    private static void persist(String key, String displayName, String value) {
        SettingsFile settings = SettingsFile.load();
        settings.putString(key, value);
        settings.save();
        String logged = value.isEmpty() ? "(auto-detect)" : value;
        AppLog.log("Setting '" + displayName + "' changed to " + logged
                + " (saved to " + SettingsFile.path() + ")");
    }
}
