/*
 * Turns the diagram pane into a PNG file, an SVG file, or a detached JavaFX Group that copies its
 * vector shapes. Every entry point first asks DiagramView.contentBounds and treats null as an
 * empty diagram. The PNG path snapshots the pane at a scale, cropped to the content bounds, while
 * DiagramView.withCleanPresentation and withoutOverlays are in effect. The SVG and clone paths
 * share one recursive walk over DiagramView.exportableContent. The walk folds each node's offset
 * and opacity into paired beginGroup/endGroup calls and hands each supported shape to a ShapeSink:
 * SvgSink appends markup to a shared StringBuilder, and CloneSink rebuilds nodes under a stack of
 * Groups.
 */
package statemachine.gui.view;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;
import java.util.Locale;

import javafx.embed.swing.SwingFXUtils;
import javafx.geometry.Bounds;
import javafx.geometry.Rectangle2D;
import javafx.scene.Group;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.SnapshotParameters;
import javafx.scene.image.WritableImage;
import javafx.scene.layout.Pane;
import javafx.scene.paint.Color;
import javafx.scene.paint.Paint;
import javafx.scene.shape.ArcTo;
import javafx.scene.shape.Circle;
import javafx.scene.shape.ClosePath;
import javafx.scene.shape.CubicCurveTo;
import javafx.scene.shape.Ellipse;
import javafx.scene.shape.HLineTo;
import javafx.scene.shape.Line;
import javafx.scene.shape.LineTo;
import javafx.scene.shape.MoveTo;
import javafx.scene.shape.Path;
import javafx.scene.shape.PathElement;
import javafx.scene.shape.Polygon;
import javafx.scene.shape.Polyline;
import javafx.scene.shape.QuadCurveTo;
import javafx.scene.shape.Rectangle;
import javafx.scene.shape.Shape;
import javafx.scene.shape.VLineTo;
import javafx.scene.text.Text;
import javafx.scene.transform.Scale;

import javax.imageio.ImageIO;

import statemachine.gui.viewmodel.ViewModel;

/**
 * Renders the diagram pane to a raster image (PNG) or a vector image (SVG).
 *
 * <p>Overlays are suppressed for the duration of the raster snapshot (see
 * {@link DiagramView#withoutOverlays}).
 */
public final class DiagramExporter {

    /**
     * Private so the class cannot be instantiated; every member is static.
     */
    private DiagramExporter() {
    }

    /** Snapshots the diagram content at the given scale onto {@code background}; null if empty. */
    public static WritableImage snapshot(Pane diagramPane, ViewModel viewModel,
                                         double scaleX, double scaleY, Color background) {
        // A null result means the diagram has no content, and the method then returns null instead
        // of producing an empty image.
        Bounds bounds = DiagramView.contentBounds(diagramPane);
        if (bounds == null) {
            return null;
        }

        // The fill is painted behind transparent parts of the pane, and the Scale makes the image
        // size roughly the bounds times the scale.
        SnapshotParameters params = new SnapshotParameters();
        params.setFill(background);
        params.setTransform(new Scale(scaleX, scaleY));
        // Whole pixels: a fractional viewport grows the image by a pixel past the size asked for.
        params.setViewport(new Rectangle2D(
                Math.round(bounds.getMinX() * scaleX),
                Math.round(bounds.getMinY() * scaleY),
                Math.round(bounds.getWidth() * scaleX),
                Math.round(bounds.getHeight() * scaleY)));

        // A one-element array is used because the lambda can only capture effectively final
        // locals; the slot is read once withCleanPresentation has returned.
        final WritableImage[] image = new WritableImage[1];
        // The nesting order matters: the clean presentation wraps the overlay suppression, which
        // wraps the snapshot, so both states apply while pixels are taken.
        DiagramView.withCleanPresentation(diagramPane, viewModel,
                () -> DiagramView.withoutOverlays(diagramPane,
                        () -> image[0] = diagramPane.snapshot(params, null)));
        return image[0];
    }

    /**
     * Delegates to snapshot, so the scale, background and viewport rounding described there apply
     * here as well.
     */
    public static void exportToPng(Pane diagramPane, ViewModel viewModel, File file,
                                   double scaleX, double scaleY, Color background) throws IOException {
        WritableImage image = snapshot(diagramPane, viewModel, scaleX, scaleY, background);
        if (image == null) {
            throw new IOException("Nothing to export — the diagram is empty.");
        }
        // ImageIO works on AWT images, so the JavaFX image is converted first; passing null lets
        // SwingFXUtils allocate a new BufferedImage.
        BufferedImage buffered = SwingFXUtils.fromFXImage(image, null);
        // ImageIO.write returns false rather than throwing when no writer exists for the named
        // format, so that case is turned into an IOException.
        if (!ImageIO.write(buffered, "png", file)) {
            throw new IOException("No PNG writer is available in this JVM.");
        }
    }

    // ==================== SVG ====================

    /**
     * Renders the diagram to standalone SVG by walking the scene graph and emitting vector
     * elements.
     */
    public static void exportToSvg(Pane diagramPane, ViewModel viewModel, File file) throws IOException {
        // Checked before anything is written, so an empty diagram leaves no file behind.
        Bounds bounds = DiagramView.contentBounds(diagramPane);
        if (bounds == null) {
            throw new IOException("Nothing to export — the diagram is empty.");
        }

        StringBuilder svg = new StringBuilder();
        // The encoding declared here must match the UTF-8 bytes written at the end.
        svg.append("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"no\"?>\n");
        // The viewBox starts at the content's minimum corner, so shapes keep their pane
        // coordinates without an extra translate; for example, bounds at (50,20) sized 300x100
        // give viewBox="50 20 300 100" with width 300 and height 100.
        svg.append("<svg xmlns=\"http://www.w3.org/2000/svg\" ")
                .append("width=\"").append(fmt(bounds.getWidth())).append("\" ")
                .append("height=\"").append(fmt(bounds.getHeight())).append("\" ")
                .append("viewBox=\"").append(fmt(bounds.getMinX())).append(' ')
                .append(fmt(bounds.getMinY())).append(' ')
                .append(fmt(bounds.getWidth())).append(' ')
                .append(fmt(bounds.getHeight())).append("\">\n");

        // The sink appends into the same builder, so the shapes land between the opening svg tag
        // above and the closing tag below.
        DiagramView.withCleanPresentation(diagramPane, viewModel,
                () -> walk(DiagramView.exportableContent(diagramPane), new SvgSink(svg)));

        svg.append("</svg>\n");
        // Files.write with no options creates the file or truncates an existing one.
        Files.write(file.toPath(), svg.toString().getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Builds a detached JavaFX {@link Group} mirroring the diagram's vector content, in the diagram
     * pane's own coordinate space; null if the diagram is empty.
     */
    public static Group cloneVector(Pane diagramPane, ViewModel viewModel) {
        // The returned root carries no transform of its own, so callers such as DiagramPrinter
        // place it by adding transforms to it.
        Bounds bounds = DiagramView.contentBounds(diagramPane);
        if (bounds == null) {
            return null;
        }
        Group root = new Group();
        DiagramView.withCleanPresentation(diagramPane, viewModel,
                () -> walk(DiagramView.exportableContent(diagramPane), new CloneSink(root)));
        return root;
    }

    // ==================== Scene-graph walk ====================

    private interface ShapeSink {
        /**
         * Called with the node's combined layout and translate offset and its opacity; walk always
         * pairs it with exactly one endGroup after the node's content.
         */
        void beginGroup(double tx, double ty, double opacity);
        void endGroup();
        void rect(Rectangle r);
        void ellipse(Ellipse e);
        void circle(Circle c);
        void line(Line l);
        void polygon(Polygon p);
        void polyline(Polyline p);
        void path(Path p);
        void text(Text t);
    }

    /**
     * Visits each top-level node in list order, which is also the SVG paint order and the child
     * order of the clone.
     */
    private static void walk(List<Node> nodes, ShapeSink sink) {
        for (Node node : nodes) {
            walk(node, sink);
        }
    }

    /**
     * Recursive, depth-first, pre-order, so later nodes are emitted after and therefore painted
     * above earlier ones.
     */
    private static void walk(Node node, ShapeSink sink) {
        // Skipping here also skips the whole subtree of a hidden Parent.
        if (!node.isVisible() || node.getOpacity() == 0) {
            return; // hidden or fully transparent nodes contribute nothing
        }
        // Only layout and translate offsets are read; scale, rotation and entries in getTransforms
        // are not read.
        double tx = node.getTranslateX() + node.getLayoutX();
        double ty = node.getTranslateY() + node.getLayoutY();
        double opacity = node.getOpacity();
        // Nodes at the origin with full opacity emit no group; for example, a node at layout
        // (10,0) with opacity 1 is wrapped, while one at (0,0) is not.
        boolean wrap = tx != 0 || ty != 0 || opacity != 1;
        if (wrap) {
            sink.beginGroup(tx, ty, opacity);
        }
        // Parent is tested first, so containers only recurse into their children and produce no
        // shape of their own.
        if (node instanceof Parent) {
            for (Node child : ((Parent) node).getChildrenUnmodifiable()) {
                walk(child, sink);
            }
        } else if (node instanceof Rectangle) {
            sink.rect((Rectangle) node);
        } else if (node instanceof Ellipse) {
            sink.ellipse((Ellipse) node);
        } else if (node instanceof Circle) {
            sink.circle((Circle) node);
        } else if (node instanceof Line) {
            sink.line((Line) node);
        } else if (node instanceof Polygon) {
            sink.polygon((Polygon) node);
        } else if (node instanceof Polyline) {
            sink.polyline((Polyline) node);
        } else if (node instanceof Path) {
            sink.path((Path) node);
        } else if (node instanceof Text) {
            // Node types not matched by any branch emit nothing, though their wrapping group, if
            // any, is still written.
            sink.text((Text) node);
        }
        if (wrap) {
            sink.endGroup();
        }
    }

    // ==================== SVG sink ====================

    private static final class SvgSink implements ShapeSink {

        /**
         * Owned by exportToSvg, which writes the header before the walk and the closing tag after
         * it.
         */
        private final StringBuilder svg;

        SvgSink(StringBuilder svg) {
            this.svg = svg;
        }

        @Override
        public void beginGroup(double tx, double ty, double opacity) {
            // The translate is always written, even as translate(0,0) when only opacity triggered
            // the group; the opacity attribute is added only when it differs from 1.
            svg.append("<g transform=\"translate(").append(fmt(tx)).append(',').append(fmt(ty)).append(")\"");
            if (opacity != 1) {
                svg.append(" opacity=\"").append(fmt(opacity)).append('"');
            }
            svg.append(">\n");
        }

        @Override
        public void endGroup() {
            svg.append("</g>\n");
        }

        @Override
        public void rect(Rectangle r) {
            svg.append("<rect x=\"").append(fmt(r.getX())).append("\" y=\"").append(fmt(r.getY()))
                    .append("\" width=\"").append(fmt(r.getWidth())).append("\" height=\"").append(fmt(r.getHeight()));
            // JavaFX arcWidth and arcHeight are the full diameters of the corner arc, while SVG rx
            // and ry are radii, so they are halved; for example, arcWidth 10 gives rx="5".
            if (r.getArcWidth() > 0 || r.getArcHeight() > 0) {
                svg.append("\" rx=\"").append(fmt(r.getArcWidth() / 2))
                        .append("\" ry=\"").append(fmt(r.getArcHeight() / 2));
            }
            // Closes the last attribute's quote, whether it was height or ry.
            svg.append('"');
            appendShapeAttrs(svg, r);
            svg.append("/>\n");
        }

        @Override
        public void ellipse(Ellipse e) {
            svg.append("<ellipse cx=\"").append(fmt(e.getCenterX())).append("\" cy=\"").append(fmt(e.getCenterY()))
                    .append("\" rx=\"").append(fmt(e.getRadiusX())).append("\" ry=\"").append(fmt(e.getRadiusY())).append('"');
            appendShapeAttrs(svg, e);
            svg.append("/>\n");
        }

        @Override
        public void circle(Circle c) {
            svg.append("<circle cx=\"").append(fmt(c.getCenterX())).append("\" cy=\"").append(fmt(c.getCenterY()))
                    .append("\" r=\"").append(fmt(c.getRadius())).append('"');
            appendShapeAttrs(svg, c);
            svg.append("/>\n");
        }

        @Override
        public void line(Line l) {
            svg.append("<line x1=\"").append(fmt(l.getStartX())).append("\" y1=\"").append(fmt(l.getStartY()))
                    .append("\" x2=\"").append(fmt(l.getEndX())).append("\" y2=\"").append(fmt(l.getEndY())).append('"');
            appendShapeAttrs(svg, l);
            svg.append("/>\n");
        }

        @Override
        public void polygon(Polygon p) {
            // JavaFX stores points as a flat list, and appendPoints pairs them for the points
            // attribute.
            svg.append("<polygon points=\"");
            appendPoints(svg, p.getPoints());
            svg.append('"');
            appendShapeAttrs(svg, p);
            svg.append("/>\n");
        }

        @Override
        public void polyline(Polyline p) {
            svg.append("<polyline points=\"");
            appendPoints(svg, p.getPoints());
            svg.append('"');
            appendShapeAttrs(svg, p);
            svg.append("/>\n");
        }

        /**
         * Reads the list two values at a time as x,y and separates pairs with spaces; for example,
         * [0, 0, 10, 5] becomes "0,0 10,5".
         */
        private static void appendPoints(StringBuilder svg, List<Double> points) {
            for (int i = 0; i < points.size(); i += 2) {
                if (i > 0) {
                    svg.append(' ');
                }
                svg.append(fmt(points.get(i))).append(',').append(fmt(points.get(i + 1)));
            }
        }

        @Override
        public void path(Path p) {
            // Each element becomes an uppercase, absolute SVG command followed by its coordinates
            // and a trailing space.
            svg.append("<path d=\"");
            for (PathElement el : p.getElements()) {
                if (el instanceof MoveTo) {
                    MoveTo m = (MoveTo) el;
                    svg.append("M ").append(fmt(m.getX())).append(' ').append(fmt(m.getY())).append(' ');
                } else if (el instanceof LineTo) {
                    LineTo l = (LineTo) el;
                    svg.append("L ").append(fmt(l.getX())).append(' ').append(fmt(l.getY())).append(' ');
                } else if (el instanceof HLineTo) {
                    svg.append("H ").append(fmt(((HLineTo) el).getX())).append(' ');
                } else if (el instanceof VLineTo) {
                    svg.append("V ").append(fmt(((VLineTo) el).getY())).append(' ');
                } else if (el instanceof QuadCurveTo) {
                    QuadCurveTo q = (QuadCurveTo) el;
                    svg.append("Q ").append(fmt(q.getControlX())).append(' ').append(fmt(q.getControlY())).append(' ')
                            .append(fmt(q.getX())).append(' ').append(fmt(q.getY())).append(' ');
                } else if (el instanceof CubicCurveTo) {
                    CubicCurveTo c = (CubicCurveTo) el;
                    svg.append("C ").append(fmt(c.getControlX1())).append(' ').append(fmt(c.getControlY1())).append(' ')
                            .append(fmt(c.getControlX2())).append(' ').append(fmt(c.getControlY2())).append(' ')
                            .append(fmt(c.getX())).append(' ').append(fmt(c.getY())).append(' ');
                } else if (el instanceof ClosePath) {
                    // ArcTo elements match no branch here and add nothing to the d attribute.
                    svg.append("Z ");
                }
            }
            svg.append('"');
            appendShapeAttrs(svg, p);
            svg.append("/>\n");
        }

        @Override
        public void text(Text t) {
            // Null or empty text emits no element at all.
            String raw = t.getText();
            if (raw == null || raw.isEmpty()) {
                return;
            }
            // Each line becomes a centred tspan; line height is the layout height split evenly.
            String[] lines = raw.split("\n", -1);
            // The layout bounds supply both the centring width and the total height that is
            // divided among the lines.
            Bounds lb = t.getLayoutBounds();
            double cx = t.getX() + lb.getWidth() / 2;
            double firstY = t.getY();
            // For example, a layout height of 40 with two lines gives a line height of 20.
            double lineHeight = lb.getHeight() / lines.length;
            // The family name is escaped because it sits inside an attribute value, and sans-serif
            // is appended as a fallback when the viewer lacks that font.
            svg.append("<text x=\"").append(fmt(cx)).append("\" y=\"").append(fmt(firstY))
                    .append("\" text-anchor=\"middle\" font-family=\"").append(xmlEscape(t.getFont().getFamily()))
                    .append(", sans-serif\" font-size=\"").append(fmt(t.getFont().getSize())).append('"');
            appendPaintAttr(svg, "fill", "fill-opacity", t.getFill());
            svg.append('>');
            // Each tspan resets x to the centre; dy is relative to the previous line, so the first
            // line stays on firstY and each later one moves down by lineHeight.
            for (int i = 0; i < lines.length; i++) {
                svg.append("<tspan x=\"").append(fmt(cx)).append("\" dy=\"")
                        .append(i == 0 ? "0" : fmt(lineHeight)).append("\">")
                        .append(xmlEscape(lines[i])).append("</tspan>");
            }
            svg.append("</text>\n");
        }

        /**
         * Fill and stroke both go through appendPaintAttr; stroke-width is written only when there
         * is a stroke.
         */
        private static void appendShapeAttrs(StringBuilder svg, Shape shape) {
            appendPaintAttr(svg, "fill", "fill-opacity", shape.getFill());
            appendPaintAttr(svg, "stroke", "stroke-opacity", shape.getStroke());
            if (shape.getStroke() != null) {
                svg.append(" stroke-width=\"").append(fmt(shape.getStrokeWidth())).append('"');
            }
        }

        /** Non-solid paints (gradients, images) and null are written as none. */
        private static void appendPaintAttr(StringBuilder svg, String colorAttr, String opacityAttr, Paint paint) {
            // instanceof is also false for null, so a missing paint becomes none as well.
            if (!(paint instanceof Color)) {
                svg.append(' ').append(colorAttr).append("=\"none\"");
                return;
            }
            Color color = (Color) paint;
            svg.append(' ').append(colorAttr).append("=\"").append(colorHex(color)).append('"');
            // Opacity is written only for translucent colours, since SVG already defaults to fully
            // opaque.
            if (color.getOpacity() != 1.0) {
                svg.append(' ').append(opacityAttr).append("=\"").append(fmt(color.getOpacity())).append('"');
            }
        }

        /**
         * Each channel in 0..1 is scaled to 0..255 and rounded; for example, red 0.5 gives 127.5,
         * which rounds to 128 and is written as hex 80.
         */
        private static String colorHex(Color color) {
            int r = (int) Math.round(color.getRed() * 255);
            int g = (int) Math.round(color.getGreen() * 255);
            int b = (int) Math.round(color.getBlue() * 255);
            return String.format(Locale.ROOT, "#%02x%02x%02x", r, g, b);
        }

        /**
         * Serves both the tspan text content and the font-family attribute.
         */
        private static String xmlEscape(String s) {
            // & must be replaced first; otherwise the & inside the &lt; and &gt; entities would be
            // escaped again.
            return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
        }
    }

    // ==================== Clone sink ====================

    private static final class CloneSink implements ShapeSink {

        /**
         * The top of the stack is the group that receives new clones; the root is pushed first and
         * stays at the bottom while begin/end calls stay paired.
         */
        private final Deque<Group> stack = new ArrayDeque<>();

        CloneSink(Group root) {
            stack.push(root);
        }

        /**
         * peek returns the head without removing it, so repeated shape calls keep adding to the
         * same group.
         */
        private Group current() {
            return stack.peek();
        }

        @Override
        public void beginGroup(double tx, double ty, double opacity) {
            // Mirrors the offset and opacity that SvgSink writes as a g element.
            Group group = new Group();
            group.setTranslateX(tx);
            group.setTranslateY(ty);
            group.setOpacity(opacity);
            // The new group is attached to its parent before being pushed, so the clone nests
            // exactly as walk recursed.
            current().getChildren().add(group);
            stack.push(group);
        }

        @Override
        public void endGroup() {
            // Returns to the enclosing group for any later siblings.
            stack.pop();
        }

        @Override
        public void rect(Rectangle r) {
            // Copies geometry and arc sizes; fill, stroke and stroke width come through copyPaint.
            Rectangle clone = new Rectangle(r.getX(), r.getY(), r.getWidth(), r.getHeight());
            clone.setArcWidth(r.getArcWidth());
            clone.setArcHeight(r.getArcHeight());
            copyPaint(clone, r);
            current().getChildren().add(clone);
        }

        @Override
        public void ellipse(Ellipse e) {
            Ellipse clone = new Ellipse(e.getCenterX(), e.getCenterY(), e.getRadiusX(), e.getRadiusY());
            copyPaint(clone, e);
            current().getChildren().add(clone);
        }

        @Override
        public void circle(Circle c) {
            Circle clone = new Circle(c.getCenterX(), c.getCenterY(), c.getRadius());
            copyPaint(clone, c);
            current().getChildren().add(clone);
        }

        @Override
        public void line(Line l) {
            Line clone = new Line(l.getStartX(), l.getStartY(), l.getEndX(), l.getEndY());
            copyPaint(clone, l);
            current().getChildren().add(clone);
        }

        @Override
        public void polygon(Polygon p) {
            Polygon clone = new Polygon();
            // The point values are copied into the clone's own list, so the clone does not share
            // the original's list object.
            clone.getPoints().addAll(p.getPoints());
            copyPaint(clone, p);
            current().getChildren().add(clone);
        }

        @Override
        public void polyline(Polyline p) {
            Polyline clone = new Polyline();
            clone.getPoints().addAll(p.getPoints());
            copyPaint(clone, p);
            current().getChildren().add(clone);
        }

        @Override
        public void path(Path p) {
            Path clone = new Path();
            // Every element is rebuilt through cloneElement, so the clone's path holds no element
            // objects from the original.
            for (PathElement el : p.getElements()) {
                clone.getElements().add(cloneElement(el));
            }
            copyPaint(clone, p);
            current().getChildren().add(clone);
        }

        private static PathElement cloneElement(PathElement el) {
            if (el instanceof MoveTo) {
                MoveTo m = (MoveTo) el;
                return new MoveTo(m.getX(), m.getY());
            } else if (el instanceof LineTo) {
                LineTo l = (LineTo) el;
                return new LineTo(l.getX(), l.getY());
            } else if (el instanceof HLineTo) {
                return new HLineTo(((HLineTo) el).getX());
            } else if (el instanceof VLineTo) {
                return new VLineTo(((VLineTo) el).getY());
            } else if (el instanceof QuadCurveTo) {
                QuadCurveTo q = (QuadCurveTo) el;
                return new QuadCurveTo(q.getControlX(), q.getControlY(), q.getX(), q.getY());
            } else if (el instanceof CubicCurveTo) {
                CubicCurveTo c = (CubicCurveTo) el;
                return new CubicCurveTo(c.getControlX1(), c.getControlY1(), c.getControlX2(),
                        c.getControlY2(), c.getX(), c.getY());
            } else if (el instanceof ArcTo) {
                ArcTo a = (ArcTo) el;
                return new ArcTo(a.getRadiusX(), a.getRadiusY(), a.getXAxisRotation(), a.getX(), a.getY(),
                        a.isLargeArcFlag(), a.isSweepFlag());
            }
            // Any element not matched above yields a ClosePath.
            return new ClosePath();
        }

        @Override
        public void text(Text t) {
            // Text, position, font, alignment and fill are copied, and the same Font and Paint
            // instances are reused.
            Text clone = new Text(t.getText());
            clone.setX(t.getX());
            clone.setY(t.getY());
            clone.setFont(t.getFont());
            clone.setTextAlignment(t.getTextAlignment());
            clone.setFill(t.getFill());
            current().getChildren().add(clone);
        }

        /**
         * The Paint objects are shared rather than rebuilt.
         */
        private static void copyPaint(Shape clone, Shape original) {
            clone.setFill(original.getFill());
            clone.setStroke(original.getStroke());
            clone.setStrokeWidth(original.getStrokeWidth());
        }
    }

    /**
     * Formats coordinates for SVG output: NaN and infinities become "0", whole values print
     * without decimals (12.0 gives "12"), and anything else uses three decimals (0.12345 gives
     * "0.123"); Locale.ROOT keeps the decimal separator a dot.
     */
    private static String fmt(double v) {
        if (!Double.isFinite(v)) {
            return "0";
        }
        if (v == Math.rint(v)) {
            return Long.toString((long) v);
        }
        return String.format(Locale.ROOT, "%.3f", v);
    }
}
