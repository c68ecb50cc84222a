package statemachine.gui.layout;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.antlr.v4.runtime.BaseErrorListener;
import org.antlr.v4.runtime.CharStreams;
import org.antlr.v4.runtime.CommonTokenStream;
import org.antlr.v4.runtime.RecognitionException;
import org.antlr.v4.runtime.Recognizer;
import org.antlr.v4.runtime.tree.ParseTree;

import statemachine.util.dotparser.antlr4generated.DOTLexer;
import statemachine.util.dotparser.antlr4generated.DOTParser;

/**
 * Reads the output of Graphviz {@code dot -Txdot -Gsplines=polyline} (a directed or undirected graph) into a {@link DiagramLayout}.
 *
 * <p>Graphviz measures y upwards from the bottom of the bounding box {@code bb}; the layout uses pane coordinates, so y is flipped
 * against {@code bb} (and x shifted by its left edge). Node sizes are converted from inches to the same points as {@code bb}.
 * An edge's points are the ends of its Bezier segments (for polyline splines, exactly the polyline's corners; a self-loop, which
 * Graphviz keeps curved, keeps all its control points), followed by the arrowhead tip ({@code e,x,y}) and preceded by the tail
 * arrowhead tip ({@code s,x,y}) when present.</p>
 *
 * <p>Nodes named {@code __start...} are the invisible sources of start arrows (as the DOT export writes them): they and their
 * edges are left out of the layout, and each such edge gives its destination node's start arrow angle and length.</p>
 */
public final class XDotParser
{
    private static final String START_NODE_PREFIX = "__start";
    private static final double POINTS_PER_INCH = 72;

    private XDotParser ()
    {
    }

    /**
     * Parses {@code xdotText}.
     *
     * @throws XDotParseException if the text is not DOT, or lacks the graph's {@code bb} or a node's or edge's {@code pos}
     */
    public static DiagramLayout parse (final String xdotText)
    {
        final BaseErrorListener failOnError = new BaseErrorListener()
        {
            @Override
            public void syntaxError (final Recognizer<?, ?> recognizer, final Object offendingSymbol, final int line, final int charPositionInLine,
                final String msg, final RecognitionException e)
            {
                throw new XDotParseException("xdot text is not valid DOT at line " +line +":" +charPositionInLine +": " +msg);
            }
        };
        final DOTLexer lexer = new DOTLexer(CharStreams.fromString(xdotText));
        lexer.removeErrorListeners();
        lexer.addErrorListener(failOnError);
        final DOTParser parser = new DOTParser(new CommonTokenStream(lexer));
        parser.removeErrorListeners();
        parser.addErrorListener(failOnError);
        final DOTParser.Stmt_listContext statements = parser.graph().stmt_list();

        // Only the root graph's attributes count: clusters carry their own bb.
        final Map<String, String> graphAttributes = new LinkedHashMap<>();
        for (final DOTParser.StmtContext statement : statements.stmt())
            if (statement.attr_stmt() != null && statement.attr_stmt().GRAPH() != null)
                putAttributes(statement.attr_stmt().attr_list(), graphAttributes);
            else if (statement.id_().size() == 2)
                graphAttributes.put(text(statement.id_(0)), text(statement.id_(1)));
        final Map<String, Map<String, String>> nodeAttributes = new LinkedHashMap<>();
        final List<DOTParser.Edge_stmtContext> edgeStatements = new ArrayList<>();
        collect(statements, nodeAttributes, edgeStatements);

        final String bb = graphAttributes.get("bb");
        if (bb == null)
            throw new XDotParseException("the graph has no bounding box 'bb': not a laid-out (xdot) graph");
        final String[] box = bb.split(",");
        try
        {
            final double left = Double.parseDouble(box[0].trim());
            final double top = Double.parseDouble(box[3].trim());
            final Map<String, Point> centres = new LinkedHashMap<>();
            for (final Map.Entry<String, Map<String, String>> node : nodeAttributes.entrySet())
            {
                final String pos = node.getValue().get("pos");
                if (pos == null)
                    throw new XDotParseException("node '" +node.getKey() +"' has no position 'pos'");
                centres.put(node.getKey(), point(pos, left, top));
            }

            final Map<String, double[]> startArrows = new LinkedHashMap<>();
            final List<EdgeLayout> edges = new ArrayList<>();
            for (final DOTParser.Edge_stmtContext edge : edgeStatements)
            {
                final String src = text(edge.node_id().id_());
                final String dst = text(edge.edgeRHS().node_id(0).id_());
                final Map<String, String> attributes = new LinkedHashMap<>();
                if (edge.attr_list() != null)
                    putAttributes(edge.attr_list(), attributes);
                final String pos = attributes.get("pos");
                if (pos == null)
                    throw new XDotParseException("edge '" +src +"' -> '" +dst +"' has no position 'pos'");
                final List<Point> points = splinePoints(pos, left, top, src.equals(dst));
                if (!src.startsWith(START_NODE_PREFIX))
                    edges.add(new EdgeLayout(src, dst, points));
                else if (centres.containsKey(dst) && !points.isEmpty())
                {
                    // The arrow leaves the node's boundary (its tip, the last point) towards the tail (the first point).
                    final Point centre = centres.get(dst);
                    final Point tail = points.get(0);
                    final Point tip = points.get(points.size() -1);
                    startArrows.put(dst, new double[] { Math.atan2(tail.y -centre.y, tail.x -centre.x), Math.hypot(tail.x -tip.x, tail.y -tip.y) });
                }
            }

            final Map<String, NodeLayout> nodes = new LinkedHashMap<>();
            for (final Map.Entry<String, Point> centre : centres.entrySet())
            {
                if (centre.getKey().startsWith(START_NODE_PREFIX))
                    continue;
                final Map<String, String> attributes = nodeAttributes.get(centre.getKey());
                final double[] startArrow = startArrows.get(centre.getKey());
                nodes.put(centre.getKey(), new NodeLayout(centre.getKey(), centre.getValue().x, centre.getValue().y,
                    inches(attributes.get("width")) *POINTS_PER_INCH, inches(attributes.get("height")) *POINTS_PER_INCH,
                    startArrow == null ? null : startArrow[0], startArrow == null ? null : startArrow[1]));
            }
            return new DiagramLayout(Double.parseDouble(box[2].trim()) -left, top -Double.parseDouble(box[1].trim()), nodes, edges);
        }
        catch (final NumberFormatException | ArrayIndexOutOfBoundsException e)
        {
            throw new XDotParseException("malformed coordinates in xdot text: " +e.getMessage(), e);
        }
    }

    /**
     * Gathers the attributes of every node statement and every edge statement, including those inside subgraphs, in source order.
     */
    private static void collect (final DOTParser.Stmt_listContext statements, final Map<String, Map<String, String>> nodeAttributes,
        final List<DOTParser.Edge_stmtContext> edgeStatements)
    {
        for (final DOTParser.StmtContext statement : statements.stmt())
            if (statement.node_stmt() != null)
            {
                final Map<String, String> attributes = nodeAttributes.computeIfAbsent(text(statement.node_stmt().node_id().id_()), k -> new LinkedHashMap<>());
                if (statement.node_stmt().attr_list() != null)
                    putAttributes(statement.node_stmt().attr_list(), attributes);
            }
            else if (statement.edge_stmt() != null)
                edgeStatements.add(statement.edge_stmt());
            else if (statement.subgraph() != null)
                collect(statement.subgraph().stmt_list(), nodeAttributes, edgeStatements);
    }

    /**
     * Puts the {@code name=value} pairs of {@code [...]} lists into {@code attributes}; a name without a value counts as {@code true}.
     */
    private static void putAttributes (final DOTParser.Attr_listContext attrList, final Map<String, String> attributes)
    {
        for (final DOTParser.A_listContext aList : attrList.a_list())
            for (int i = 0; i < aList.getChildCount(); ++i)
            {
                final ParseTree child = aList.getChild(i);
                if (!(child instanceof DOTParser.Id_Context))
                    continue;
                final boolean hasValue = i +2 < aList.getChildCount() && aList.getChild(i +1).getText().equals("=");
                attributes.put(text((DOTParser.Id_Context)child), hasValue ? text((DOTParser.Id_Context)aList.getChild(i +2)) : "true");
                if (hasValue)
                    i += 2;
            }
    }

    /**
     * The value of an ID: a quoted string loses its quotes, escaped quotes and line continuations (backslash-newline).
     */
    private static String text (final DOTParser.Id_Context id)
    {
        final String raw = id.getText();
        return (id.STRING() == null) ? raw : raw.substring(1, raw.length() -1).replace("\\\r\n", "").replace("\\\n", "").replace("\\\"", "\"");
    }

    private static double inches (final String value)
    {
        return (value == null) ? 0 : Double.parseDouble(value);
    }

    /**
     * A Graphviz {@code "x,y"} point in pane coordinates.
     */
    private static Point point (final String xy, final double left, final double top)
    {
        final String[] parts = xy.split(",");
        return new Point(Double.parseDouble(parts[0]) -left, top -Double.parseDouble(parts[1]));
    }

    /**
     * The points of an edge's {@code pos}: {@code [s,x,y] [e,x,y] p0 p1 ... p3n} (several splines may follow, separated by ';').
     * Self-loops stay curved even with polyline splines, so they keep all their control points.
     */
    private static List<Point> splinePoints (final String pos, final double left, final double top, final boolean loop)
    {
        final List<Point> points = new ArrayList<>();
        Point start = null;
        Point end = null;
        for (final String spline : pos.trim().split(";"))
        {
            int index = 0;
            for (final String token : spline.trim().split("\\s+"))
                if (token.startsWith("s,"))
                    start = point(token.substring(2), left, top);
                else if (token.startsWith("e,"))
                    end = point(token.substring(2), left, top);
                else if (loop || index++ % 3 == 0)
                    points.add(point(token, left, top));
        }
        if (start != null)
            points.add(0, start);
        if (end != null)
            points.add(end);
        return points;
    }
}
