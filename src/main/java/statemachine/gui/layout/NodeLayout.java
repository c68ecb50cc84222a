package statemachine.gui.layout;

import java.util.Objects;

/**
 * Layout of a single diagram node: its centre coordinates, its size in the same canvas units as
 * {@link DiagramLayout#bbWidth}/{@link DiagramLayout#bbHeight} (0 when unknown), an optional start arrow
 * angle and length, and an optional shape override.
 */
public final class NodeLayout
{
    public final String id;
    public final double x, y;
    public final double width, height;

    /**
     * The angle (radians) of the start arrow drawn at this node, or {@code null} if there is none.
     */
    public final Double startArrowAngle;

    /**
     * The length (canvas units) of the start arrow, or {@code null} if unknown.
     */
    public final Double startArrowLength;

    /**
     * This location's rendering-shape override, or {@code null} when it has no explicit override.
     */
    public final LocationShape shapeOverride;

    public NodeLayout (final String id, final double x, final double y, final double width, final double height,
        final Double startArrowAngle, final Double startArrowLength)
    {
        this(id, x, y, width, height, startArrowAngle, startArrowLength, null);
    }

    public NodeLayout (final String id, final double x, final double y, final double width, final double height,
        final Double startArrowAngle, final Double startArrowLength, final LocationShape shapeOverride)
    {
        this.id = id;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.startArrowAngle = startArrowAngle;
        this.startArrowLength = startArrowLength;
        this.shapeOverride = shapeOverride;
    }

    /**
     * This is the form used when reading a 'node' line of a .lyt file; size and shape are merged
     * in later by their own lines.
     */
    public NodeLayout (final String id, double x, double y, final Double startArrowAngle, final Double startArrowLength)
    {
        // size is unknown here -> width and height 0
        this(id, x, y, 0., 0., startArrowAngle, startArrowLength, null);
    }

    public NodeLayout (final String id, double x, double y, final Double startArrowAngle, final Double startArrowLength,
        final LocationShape shapeOverride)
    {
        // size is unknown here -> width and height 0
        this(id, x, y, 0., 0., startArrowAngle, startArrowLength, shapeOverride);
    }

    public NodeLayout (final String id, double x, double y)
    {
        // size, start arrow and shape override all unknown
        this(id, x, y, 0., 0., null, null, null);
    }

    /**
     * Double.compare treats NaN as equal to NaN and 0.0 as different from -0.0, unlike ==. This
     * matches the boxed Double values that hashCode uses.
     */
    @Override
    public boolean equals (final Object obj)
    {
        if (this == obj)
            return true;
        if (!(obj instanceof NodeLayout))
            return false;

        final NodeLayout other = (NodeLayout)obj;
        return Objects.equals(this.id, other.id)
            && Double.compare(this.x, other.x) == 0
            && Double.compare(this.y, other.y) == 0
            && Double.compare(this.width, other.width) == 0
            && Double.compare(this.height, other.height) == 0
            && Objects.equals(this.startArrowAngle, other.startArrowAngle)
            && Objects.equals(this.startArrowLength, other.startArrowLength)
            && this.shapeOverride == other.shapeOverride;
    }

    @Override
    public int hashCode ()
    {
        // This hashes every field that equals compares, so equal layouts always get equal hashes.
        return Objects.hash(this.id, this.x, this.y, this.width, this.height, this.startArrowAngle, this.startArrowLength, this.shapeOverride);
    }

    @Override
    public String toString ()
    {
        return "NodeLayout{" +this.id +" @ " +this.x +"," +this.y +" size " +this.width +"x" +this.height +" startArrowAngle=" +this.startArrowAngle +" startArrowLength=" +this.startArrowLength +" shapeOverride=" +this.shapeOverride +"}";
    }
}
