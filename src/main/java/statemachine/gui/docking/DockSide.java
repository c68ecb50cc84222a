package statemachine.gui.docking;

/** The three dockable side areas of the workspace. */
public enum DockSide {
    /**
     * Constant names are persisted in the settings; displayName is for display only.
     */
    LEFT("Left"),
    RIGHT("Right"),
    BOTTOM("Bottom");

    private final String displayName;

    DockSide(String displayName) {
        this.displayName = displayName;
    }

    /** Human-readable name of the area. */
    public String displayName() {
        return displayName;
    }
}
