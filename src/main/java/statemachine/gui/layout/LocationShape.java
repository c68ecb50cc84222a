package statemachine.gui.layout;

/**
 * The shape a rendered state-machine location uses: an {@link #ELLIPSE ellipse}, a {@link #CIRCLE circle}, or one of the two box-family shapes,
 * a plain {@link #RECTANGLE rectangle} or a {@link #ROUNDED_RECTANGLE rounded rectangle}.
 */
public enum LocationShape
{
    /**
     * An ellipse.
     */
    ELLIPSE,

    /**
     * A circle.
     */
    CIRCLE,

    /**
     * A rectangle.
     */
    RECTANGLE,

    /**
     * A rounded rectangle.
     */
    ROUNDED_RECTANGLE;

    /**
     * Whether this is one of the two box-family shapes: a {@link #RECTANGLE} or a {@link #ROUNDED_RECTANGLE}.
     * A box's boundary in a given direction is computed by {@link Point#onBoxTowards}.
     */
    public boolean isBoxFamily ()
    {
        // Enum constants are singletons, so an identity comparison is exact here.
        return this == RECTANGLE || this == ROUNDED_RECTANGLE;
    }

    /**
     * A human-readable name for this shape.
     */
    public String displayName ()
    {
        switch (this)
        {
            case ELLIPSE: return "Ellipse";
            case CIRCLE: return "Circle";
            case RECTANGLE: return "Rectangle";
            case ROUNDED_RECTANGLE: return "Rounded Rectangle";
        }
        // Reached only if a constant is added without a case above. The throw is also needed
        // because a switch statement does not count as exhaustive for the compiler.
        throw new IllegalStateException("Unhandled shape: " +this);
    }
}
