package statemachine.gui.layout;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import statemachine.util.IO;

/**
 * Reads/writes <em>this application's own</em> cached diagram layout - a {@code <name>.lyt} file written beside a project's model,
 * and reread directly thereafter: a compact, one-line-per-fact format that parses with nothing but whitespace splitting and {@code Double.parseDouble}.
 *
 * <p>Format (plain text, one fact per line):</p>
 * <pre>
 * bb &lt;W&gt; &lt;H&gt;
 * node &lt;id&gt; &lt;x&gt; &lt;y&gt; [&lt;startArrowAngle&gt; [&lt;startArrowLength&gt;]]
 * size &lt;id&gt; &lt;width&gt; &lt;height&gt;
 * shape &lt;id&gt; &lt;shape&gt;
 * edge &lt;fromId&gt; &lt;toId&gt; &lt;x&gt; &lt;y&gt; &lt;x&gt; &lt;y&gt; ...
 * </pre>
 */
public final class LytFormat
{
    private LytFormat ()
    {
    }

    /**
     * Writes {@code layout} as a {@code .lyt} file at {@code lytFile}.
     */
    public static void write (final DiagramLayout layout, final Path lytFile)
    {
        final List<String> lines = new ArrayList<>();
        // Double.toString output parses back with Double.parseDouble to the same double, so a
        // cached layout reads back unchanged.
        lines.add("bb " +Double.toString(layout.bbWidth) +" " +Double.toString(layout.bbHeight));
        for (final NodeLayout node : layout.nodes.values())
        {
            // Ids must contain no whitespace, because read splits every line on whitespace and
            // takes the id as one field.
            final StringBuilder line = new StringBuilder("node ").append(node.id).append(' ')
                .append(Double.toString(node.x)).append(' ').append(Double.toString(node.y));

            // The optional start arrow fields follow (x, y) as extra space-separated fields; the length is only written together with the angle.
            if (node.startArrowAngle != null)
            {
                line.append(' ').append(Double.toString(node.startArrowAngle));
                // The fields are positional, so a length without an angle is not written at all
                // and reads back as null.
                if (node.startArrowLength != null)
                    line.append(' ').append(Double.toString(node.startArrowLength));
            }

            lines.add(line.toString());

            // Emit a 'size' line only when the node has a positive size -
            // a node without one keeps width == height == 0 after being read back.
            if (node.width > 0.0 && node.height > 0.0)
                lines.add("size " +node.id +" " +Double.toString(node.width) +" " +Double.toString(node.height));

            // Emit a 'shape' line only when the node has a shape override -
            // a node without one stays null after being read back.
            if (node.shapeOverride != null)
                lines.add("shape " +node.id +" " +node.shapeOverride.name());
        }
        for (final EdgeLayout edge : layout.edges)
        {
            final StringBuilder line = new StringBuilder("edge ").append(edge.srcId).append(' ').append(edge.dstId);
            for (final Point p : edge.points)
                line.append(' ').append(Double.toString(p.x)).append(' ').append(Double.toString(p.y));
            lines.add(line.toString());
        }
        IO.writeSmallTextFile(lines, lytFile.toString());
    }

    /**
     * Reads a {@code .lyt} file previously written by {@link #write(DiagramLayout, Path)}.
     *
     * @throws XDotParseException when a line has an unrecognized keyword
     */
    public static DiagramLayout read (final Path lytFile)
    {
        final List<String> lines = IO.readSmallTextFile(lytFile.toString());
        double bbWidth = 0, bbHeight = 0;
        final Map<String, NodeLayout> nodes = new LinkedHashMap<>();
        final List<EdgeLayout> edges = new ArrayList<>();

        for (final String s : lines)
        {
            final String line = s.trim();
            if (line.isEmpty())
                continue;

            // A line with too few fields or a malformed number fails with an index or
            // number-format exception, not with XDotParseException.
            final String[] parts = line.split("\\s+");
            switch (parts[0])
            {
                case "bb":
                    bbWidth = Double.parseDouble(parts[1]);
                    bbHeight = Double.parseDouble(parts[2]);
                    break;

                case "node":
                {
                    final String id = parts[1];
                    final double x = Double.parseDouble(parts[2]);
                    final double y = Double.parseDouble(parts[3]);
                    final Double startArrowAngle = (parts.length > 4) ? Double.parseDouble(parts[4]) : null;
                    final Double startArrowLength = (parts.length > 5) ? Double.parseDouble(parts[5]) : null;
                    // A repeated node id replaces the earlier entry and drops any size or shape
                    // already merged into it.
                    nodes.put(id, new NodeLayout(id, x, y, startArrowAngle, startArrowLength));
                    break;
                }

                case "size":
                {
                    // must follow its own 'node' line -
                    // width/height are merged into that node's existing NodeLayout entry.
                    final String id = parts[1];
                    final double width = Double.parseDouble(parts[2]);
                    final double height = Double.parseDouble(parts[3]);
                    // existing is null when no 'node' line for this id came before, and the
                    // constructor call below then throws NullPointerException.
                    final NodeLayout existing = nodes.get(id);

                    // nodes.put replaces the entry in-place at the same LinkedHashMap iteration-order position.
                    nodes.put(id, new NodeLayout(id, existing.x, existing.y, width, height, existing.startArrowAngle,
                        existing.startArrowLength, existing.shapeOverride));
                    break;
                }

                case "shape":
                {
                    // like 'size', must follow its own 'node' line, and merges into that node's existing NodeLayout entry,
                    // keeping the values a preceding 'node' (or 'size') line already set.
                    final String id = parts[1];
                    // The value must be the exact constant name written by name(); any other text
                    // makes valueOf throw IllegalArgumentException.
                    final LocationShape shapeOverride = LocationShape.valueOf(parts[2]);
                    final NodeLayout existing = nodes.get(id);

                    // nodes.put replaces the entry in-place at the same LinkedHashMap iteration-order position.
                    nodes.put(id, new NodeLayout(id, existing.x, existing.y, existing.width, existing.height,
                        existing.startArrowAngle, existing.startArrowLength, shapeOverride));
                    break;
                }

                case "edge":
                {
                    final String srcId = parts[1];
                    final String dstId = parts[2];
                    final List<Point> points = new ArrayList<>();
                    // Coordinates are taken in x/y pairs, and an odd trailing value is ignored.
                    // For example, "edge a b 1 2 3" yields the single point (1,2).
                    for (int i = 3; i + 1 < parts.length; i += 2)
                        points.add(new Point(Double.parseDouble(parts[i]), Double.parseDouble(parts[i + 1])));
                    edges.add(new EdgeLayout(srcId, dstId, points));
                    break;
                }

                default:
                    throw new XDotParseException("unrecognized .lyt line: " +s);
            }
        }
        // Without a 'bb' line the bounding box stays 0 x 0.
        return new DiagramLayout(bbWidth, bbHeight, nodes, edges);
    }
}
