package statemachine.gui.docking;

/**
 * Stable identifiers of all dockable panels. The names are persisted in the
 * settings; renaming them invalidates existing layouts.
 */
public enum PanelId {
    /**
     * Declaration order matters: panelsOnSide breaks order ties by it. Every constant also needs a
     * placement in DockLayout.hardcodedDefault.
     */
    INPUTS("Actions", "▶"),
    ENABLED_TRANSITIONS("Possible Edges", "⇒"),
    TRACE("Trace", "≡"),
    PROPERTIES("Properties", "✎"),
    MODEL_PROPERTIES("Model Properties", "☰"),
    BITRACE("BiTrace", "⇄"),
    APP_LOG("App Log", "≣");

    private final String displayName;
    private final String icon;

    PanelId(String displayName, String icon) {
        this.displayName = displayName;
        this.icon = icon;
    }

    public String displayName() {
        return displayName;
    }

    /** Compact text icon of the panel. */
    public String icon() {
        return icon;
    }
}
