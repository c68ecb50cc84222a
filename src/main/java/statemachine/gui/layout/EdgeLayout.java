/*
 * Value object for one routed edge: the ids of its two end nodes and the points of its path.
 * Equality and hashing use all three fields.
 */
package statemachine.gui.layout;

import java.util.List;
import java.util.Objects;

/**
 * Routing of a single edge: source and destination node ids and the
 * points of its path.
 */
public final class EdgeLayout {

    public final String srcId;
    public final String dstId;
    public final List<Point> points;

    public EdgeLayout(String srcId, String dstId, List<Point> points) {
        this.srcId = srcId;
        this.dstId = dstId;
        this.points = points;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof EdgeLayout)) {
            return false;
        }
        EdgeLayout other = (EdgeLayout) obj;
        // Objects.equals keeps the comparison null-safe for missing ids or points. List equality
        // depends on order, so the same points in reverse order are not equal.
        return Objects.equals(srcId, other.srcId)
                && Objects.equals(dstId, other.dstId)
                && Objects.equals(points, other.points);
    }

    @Override
    public int hashCode() {
        return Objects.hash(srcId, dstId, points);
    }

    @Override
    public String toString() {
        return "EdgeLayout{" + srcId + " -> " + dstId + " " + points + "}";
    }
}
