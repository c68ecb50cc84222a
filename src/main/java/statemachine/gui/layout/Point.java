package statemachine.gui.layout;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Immutable 2-d point / canvas coordinate.
 */
public final class Point
{
    public final double x, y;

    public Point (final double x, final double y)
    {
        this.x = x;
        this.y = y;
    }

    /**
     * The point on the circle of {@code radius} centred at {@code (cx,cy)} in the direction of {@code (tx,ty)}.
     */
    public static Point onCircleTowards (final double cx, final double cy, final double radius, final double tx, final double ty)
    {
        final double dx = tx -cx;
        final double dy = ty -cy;
        final double dist = Math.hypot(dx, dy);
        // When the target is the centre there is no direction to follow, and dividing by zero
        // would give NaN; the rightmost point is returned instead.
        if (dist == 0)
            return new Point(cx +radius, cy);
        return new Point(cx +(dx /dist)*radius, cy +(dy /dist)*radius);
    }

    /**
     * The point on the axis-aligned ellipse of semi-axes {@code (a,b)} centred at {@code (cx,cy)} (width {@code 2a}, height {@code 2b})
     * in the direction of {@code (tx,ty)} - where the ray from the centre to {@code (tx,ty)} crosses the ellipse's boundary.
     */
    public static Point onEllipseTowards (final double cx, final double cy, final double a, final double b, final double tx, final double ty)
    {
        final double dx = tx -cx;
        final double dy = ty -cy;
        if (dx == 0 && dy == 0)
            return new Point(cx +a, cy); // degenerate: the target is exactly at the centre - pick an arbitrary point on the ellipse
        // t scales (dx,dy) so that (dx t/a)^2 + (dy t/b)^2 = 1. For example, with a=2, b=1 and
        // target (4,0) from (0,0): t = 2/4 = 0.5, giving (2,0).
        final double t = (a*b)/Math.hypot(dx *b, dy *a);
        return new Point(cx +dx *t, cy +dy *t);
    }

    /**
     * The point on the axis-aligned ellipse of semi-axes {@code (a,b)} centred at {@code (cx,cy)} at {@code angle} (radians) -
     * equivalent to {@link #onEllipseTowards} targeting a point in that direction.
     */
    public static Point onEllipseAtAngle (final double cx, final double cy, final double a, final double b, final double angle)
    {
        // Only the direction counts, so a unit step along the angle is enough as the target.
        return onEllipseTowards(cx, cy, a, b, cx +Math.cos(angle), cy +Math.sin(angle));
    }

    /**
     * The point on the boundary of a {@link LocationShape#isBoxFamily() box}-family shape (a rectangle of half-width {@code hw}/half-height {@code hh},
     * centred at {@code (cx,cy}{@code )}, so width {@code 2hw} and height {@code 2hh} - a {@link LocationShape#ROUNDED_RECTANGLE}'s boundary is simplified to its
     * underlying rectangle) in the direction of {@code (tx,ty)} - where the ray from the centre to {@code (tx,ty)} crosses the rectangle's edge.
     */
    public static Point onBoxTowards (final double cx, final double cy, final double hw, final double hh, final double tx, final double ty)
    {
        final double dx = tx -cx;
        final double dy = ty -cy;
        if (dx == 0 && dy == 0)
            return new Point(cx +hw, cy); // degenerate: the target is exactly at the centre - pick an arbitrary point on the rectangle
        // A zero dx or dy gives Infinity for its ratio, so min picks the other axis. For example,
        // with hw=2, hh=1 and direction (1,1): t = min(2,1) = 1, giving (cx+1, cy+1) on the top
        // edge.
        final double t = Math.min(hw /Math.abs(dx), hh /Math.abs(dy));
        return new Point(cx +dx *t, cy +dy *t);
    }

    /**
     * The point on the boundary of a {@link LocationShape#isBoxFamily() box}-family shape (see {@link #onBoxTowards}) at {@code angle} (radians) -
     * equivalent to {@link #onBoxTowards} targeting a point in that direction.
     */
    public static Point onBoxAtAngle (final double cx, final double cy, final double hw, final double hh, final double angle)
    {
        return onBoxTowards(cx, cy, hw, hh, cx +Math.cos(angle), cy +Math.sin(angle));
    }

    /**
     * The point on a location's boundary in the direction of {@code (tx,ty)}: {@link #onBoxTowards} if {@code box},
     * else {@link #onEllipseTowards}.
     */
    public static Point onLocationBoundaryTowards (final double cx, final double cy, final double hw, final double hh, final boolean box, final double tx, final double ty)
    {
        return (box)
            ? onBoxTowards(cx, cy, hw, hh, tx, ty)
            : onEllipseTowards(cx, cy, hw, hh, tx, ty);
    }

    /**
     * As {@link #onLocationBoundaryTowards} but at an {@code angle} (radians) rather than towards a point.
     */
    public static Point onLocationBoundaryAtAngle (final double cx, final double cy, final double hw, final double hh, final boolean box, final double angle)
    {
        return (box)
            ? onBoxAtAngle(cx, cy, hw, hh, angle)
            : onEllipseAtAngle(cx, cy, hw, hh, angle);
    }

    /**
     * Returns a copy of {@code points} whose point at {@code endpointIndex} is moved to {@code newEndpoint}; every other point is shifted by the
     * same displacement times a weight of one minus its arc-length distance along the path from {@code endpointIndex}, divided by the path's total length -
     * so points near the moved one follow it almost fully and the far end barely moves.
     * Returns a fresh list; this method never mutates {@code points}.
     */
    public static List<Point> withEndpointFalloff (final List<Point> points, final int endpointIndex, final Point newEndpoint)
    {
        final List<Point> result = new ArrayList<>(points);
        final Point old = result.get(endpointIndex);
        final double dx = newEndpoint.x -old.x;
        final double dy = newEndpoint.y -old.y;

        // cumulative arc length along the path at each point
        final double[] arcLength = new double[result.size()];
        for (int i = 1; i < result.size(); ++i)
        {
            final Point a = result.get(i -1);
            final Point b = result.get(i);
            arcLength[i] = arcLength[i -1] +Math.hypot(b.x -a.x, b.y -a.y);
        }
        // points must be non-empty and endpointIndex must be in range, otherwise an
        // IndexOutOfBoundsException is thrown.
        final double totalLength = arcLength[arcLength.length -1];

        // With zero total length (one point, or all points coincide) only the endpoint moves; this
        // also avoids dividing by zero.
        if (totalLength > 0)
            for (int i = 0; i < result.size(); ++i)
                if (i != endpointIndex)
                {
                    final double distance = Math.abs(arcLength[i] -arcLength[endpointIndex]);
                    // For example, with cumulative lengths 0, 3, 10 and index 0, point 1 gets
                    // weight 1 - 3/10 = 0.7 and point 2 gets weight 0.
                    final double weight = 1 -distance /totalLength;
                    final Point p = result.get(i);
                    result.set(i, new Point(p.x +weight *dx, p.y +weight *dy));
                }

        result.set(endpointIndex, newEndpoint);
        return result;
    }

    /**
     * Moves the point at {@code index} to {@code newPoint}: {@code points} is split at {@code index}, and {@link #withEndpointFalloff} is applied
     * to each part with that point as its endpoint. The two parts are joined again, with {@code newPoint} appearing once.
     */
    public static List<Point> withInteriorPointFalloff (final List<Point> points, final int index, final Point newPoint)
    {
        // Each half is weighted by its own length. withEndpointFalloff copies its input, so
        // passing subList views leaves points untouched. For example, with 5 points and index 2,
        // each half has 3 points and the joined result has 3 + 2 = 5.
        final List<Point> fromPath = withEndpointFalloff(points.subList(0, index +1), index, newPoint);
        final List<Point> toPath = withEndpointFalloff(points.subList(index, points.size()), 0, newPoint);

        final List<Point> result = new ArrayList<>(points.size());
        result.addAll(fromPath);
        result.addAll(toPath.subList(1, toPath.size())); // the first point of 'toPath' is 'newPoint', already added with 'fromPath'
        return result;
    }

    /**
     * Returns a copy of {@code points} with just the point at {@code endpointIndex} replaced by {@code newEndpoint} - every other point left exactly where it was.
     * Returns a fresh list; this method never mutates {@code points}.
     */
    public static List<Point> withEndpointMoved (final List<Point> points, final int endpointIndex, final Point newEndpoint)
    {
        final List<Point> result = new ArrayList<>(points);
        // An index out of range throws IndexOutOfBoundsException.
        result.set(endpointIndex, newEndpoint);
        return result;
    }

    @Override
    public boolean equals (final Object obj)
    {
        if (this == obj)
            return true;
        if (!(obj instanceof Point))
            return false;

        final Point other = (Point)obj;
        // This uses the same Double.compare semantics as NodeLayout.equals, so NaN coordinates
        // compare equal and 0.0 differs from -0.0.
        return Double.compare(this.x, other.x) == 0
            && Double.compare(this.y, other.y) == 0;
    }

    @Override
    public int hashCode ()
    {
        return Objects.hash(this.x, this.y);
    }

    @Override
    public String toString ()
    {
        return this.x +"," +this.y;
    }
}
