/*
 * Holds one edge label's preferred centre, size and offsets; its current position is the preferred
 * position plus the offset. Only offsetY can change, through a package-private setter that the
 * collision resolver calls.
 */
package statemachine.gui.layout;

import java.util.Objects;

/**
 * Layout information for the rendered label of one edge.
 *
 * <p>The preferred position is the default position where the renderer would place
 * the label without collision handling. The resolver may create a cascading layout
 * by changing only {@link #getOffsetY()} for labels that are not manually positioned.</p>
 */
public final class LabelLayout {
    private final String id;

    private final double preferredX;
    private final double preferredY;

    private final double width;
    private final double height;

    /**
     * Manual labels are never moved by the resolver, but they still count as obstacles for
     * automatic labels.
     */
    private final boolean manuallyPositioned;
    private final double offsetX;
    private double offsetY;

    public LabelLayout(String id,
                       double preferredX,
                       double preferredY,
                       double width,
                       double height) {
        // Creates an automatic label with both offsets at zero, so its current position starts at
        // the preferred one.
        this(id, preferredX, preferredY, width, height, false, 0, 0);
    }

    public LabelLayout(String id,
                       double preferredX,
                       double preferredY,
                       double width,
                       double height,
                       boolean manuallyPositioned,
                       double offsetX,
                       double offsetY) {
        // A null id fails at once with NullPointerException; the resolver sorts labels by id.
        this.id = Objects.requireNonNull(id);
        this.preferredX = preferredX;
        this.preferredY = preferredY;
        this.width = width;
        this.height = height;
        this.manuallyPositioned = manuallyPositioned;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
    }

    public String getId() {
        return id;
    }

    public double getPreferredX() {
        return preferredX;
    }

    public double getPreferredY() {
        return preferredY;
    }

    public double getWidth() {
        return width;
    }

    public double getHeight() {
        return height;
    }

    public boolean isManuallyPositioned() {
        return manuallyPositioned;
    }

    public double getOffsetX() {
        return offsetX;
    }

    public double getOffsetY() {
        return offsetY;
    }

    /**
     * Centre x after the offset, e.g. preferred 100 with offset 10 gives 110. The resolver builds
     * its box from the same sum.
     */
    public double getCurrentX() {
        return preferredX + offsetX;
    }

    public double getCurrentY() {
        return preferredY + offsetY;
    }

    /**
     * Package-private, so only code in this package, such as the resolver, can move a label.
     * offsetX stays fixed after construction.
     */
    void setOffsetY(double offsetY) {
        this.offsetY = offsetY;
    }

    @Override
    public String toString() {
        return "LabelLayout{"
                + id
                + " preferred=(" + preferredX + "," + preferredY + ")"
                + " size=" + width + "x" + height
                + " offset=(" + offsetX + "," + offsetY + ")"
                + " manual=" + manuallyPositioned
                + "}";
    }
}
