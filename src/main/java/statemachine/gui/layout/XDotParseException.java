package statemachine.gui.layout;

/**
 * Thrown when the {@code dot -Txdot} output for a {@code .dot} model
 * cannot be read or parsed (or another layout-loading step fails for reasons other than {@code dot} being missing).
 */
public class XDotParseException extends RuntimeException
{
    /**
     * RuntimeException is Serializable, so a fixed version id keeps the serialized form stable
     * across recompiles.
     */
    private static final long serialVersionUID = 1L;

    public XDotParseException (final String message)
    {
        super(message);
    }

    public XDotParseException (final String message, final Throwable cause)
    {
        super(message, cause);
    }
}
