package statemachine.gui.layout;

/**
 * Raised when the {@code dot} executable cannot be located or started.
 */
public class DotNotFoundException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public DotNotFoundException(String message, Throwable cause) {
        super(message, cause);
    }
}
