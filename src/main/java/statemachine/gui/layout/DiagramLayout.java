/*
 * Holds one laid-out diagram: its bounding-box size, node layouts keyed by id and edge routes.
 * equals and hashCode cover all four parts, so whole results compare by value.
 */
package statemachine.gui.layout;

import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Layout result for a whole diagram: bounding-box size, node positions keyed
 * by node id and edge routings.
 */
public final class DiagramLayout {

    public final double bbWidth;
    public final double bbHeight;
    public final Map<String, NodeLayout> nodes;
    public final List<EdgeLayout> edges;

    /**
     * Stores the map and list references exactly as passed, without copying, so later changes to
     * those collections show through this object.
     */
    public DiagramLayout(double bbWidth, double bbHeight, Map<String, NodeLayout> nodes, List<EdgeLayout> edges) {
        this.bbWidth = bbWidth;
        this.bbHeight = bbHeight;
        this.nodes = nodes;
        this.edges = edges;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof DiagramLayout)) {
            return false;
        }
        DiagramLayout other = (DiagramLayout) obj;
        // Double.compare treats NaN as equal to NaN and 0.0 as different from -0.0, which matches
        // the boxed Double hashes used in hashCode.
        return Double.compare(bbWidth, other.bbWidth) == 0
                && Double.compare(bbHeight, other.bbHeight) == 0
                && Objects.equals(nodes, other.nodes)
                && Objects.equals(edges, other.edges);
    }

    @Override
    public int hashCode() {
        return Objects.hash(Double.valueOf(bbWidth), Double.valueOf(bbHeight), nodes, edges);
    }

    @Override
    public String toString() {
        return "DiagramLayout{bb=" + bbWidth + "x" + bbHeight + ", nodes=" + nodes + ", edges=" + edges + "}";
    }
}
