package statemachine.gui.viewmodel;

/**
 * Bitrace formats that can be written to a file.
 */
public enum BiTraceFormat {
    /**
     * Each constant carries the GUI label returned by displayName(). Renaming a constant leaves
     * that label unchanged.
     */
    INPUT("Input"),
    INPUT_OUTPUT_LEFT_RIGHT("Input OutputLeft OutputRight"),
    TRANSITION_PAIR("Transition Pair");

    private final String displayName;

    private BiTraceFormat(String displayName) {
        this.displayName = displayName;
    }

    /**
     * A formatted human-readable string describing the format for GUI purposes.
     *
     * @return the display name of the format
     */
    public String displayName() {
        return displayName;
    }
}
