package statemachine.gui.view;

import javafx.geometry.HPos;
import javafx.geometry.Pos;
import javafx.geometry.VPos;

/**
 * Page-tiling maths for printing: how the diagram content is scaled
 * to the printable page and how many pages (grid columns and rows) it spans.
 */
public final class PrintPlan {

    /**
     * How the diagram is scaled to the paper.
     */
    public enum ScaleMode {
        /** Scale by the smaller of the width and height ratios so the whole
         *  diagram fits on one sheet. */
        FIT_PAGE,
        /** Scale so the diagram exactly spans the printable width (uniform);
         *  this may spread the content over several sheets vertically. */
        FIT_WIDTH,
        /** Scale so the diagram exactly spans the printable height (uniform);
         *  this may spread the content over several sheets horizontally. */
        FIT_HEIGHT,
        /** Scale by a user-chosen percentage; {@code customScalePercent} is required. */
        CUSTOM
    }

    /** Number of page columns along the paper (width). */
    public final int columns;
    /** Number of page rows along the paper (height). */
    public final int rows;
    /** Uniform content scale factor: page-space = content-space × scale. */
    public final double scale;
    /** Horizontal offset of the content on the page; non-zero only for a single page. */
    public final double baseX;
    /** Vertical offset of the content on the page; non-zero only for a single page. */
    public final double baseY;

    private PrintPlan(int columns, int rows, double scale, double baseX, double baseY) {
        this.columns = columns;
        this.rows = rows;
        this.scale = scale;
        this.baseX = baseX;
        this.baseY = baseY;
    }

    /**
     * Computes the print layout for the given printable page size, content size,
     * scale mode, custom percent (only used/required for CUSTOM), and alignment.
     *
     * <p>When the content fits on a single page after scaling ({@code columns}
     * and {@code rows} both 1), the content is aligned on the page according to
     * {@code alignment}; when it spans several pages the tiling starts at the
     * top-left regardless of alignment.</p>
     *
     * @param printableWidth       printable page width
     * @param printableHeight      printable page height
     * @param contentWidth         the diagram's unscaled width
     * @param contentHeight        the diagram's unscaled height
     * @param mode                 the scaling strategy
     * @param customScalePercent   percent (e.g. 100 = unit scale); used
     *                             only when {@code mode == CUSTOM}
     * @param alignment            within-page placement used when the content
     *                             fits on a single page
     * @return the resolved {@link PrintPlan}
     */
    public static PrintPlan compute(
            double printableWidth,
            double printableHeight,
            double contentWidth,
            double contentHeight,
            ScaleMode mode,
            Double customScalePercent,
            Pos alignment) {
        double scale;
        switch (mode) {
            case FIT_WIDTH:
                // One sheet across the width; may span several sheets vertically.
                scale = printableWidth / contentWidth;
                break;
            case FIT_HEIGHT:
                // One sheet down the height; may span several sheets horizontally.
                scale = printableHeight / contentHeight;
                break;
            case CUSTOM:
                // customScalePercent is unboxed here, so it must be non-null in CUSTOM mode; 150
                // gives a scale of 1.5.
                scale = customScalePercent / 100.0;
                break;
            case FIT_PAGE:
            default:
                // For example, a printable area of 500 × 700 and content of 1000 × 1000 give
                // min(0.5, 0.7) = 0.5, so the whole diagram fits on one sheet.
                scale = Math.min(printableWidth / contentWidth, printableHeight / contentHeight);
                break;
        }
        double scaledWidth = contentWidth * scale;
        double scaledHeight = contentHeight * scale;
        // The 1e-6 tolerance stops floating-point error from adding an extra page when the scaled
        // size equals the printable size. The max keeps at least one page. For example, FIT_WIDTH
        // with a 500 × 700 printable area and 1000 × 2000 content gives a scale of 0.5, a scaled
        // size of 500 × 1000, 1 column and ceil(1000 / 700) = 2 rows.
        int columns = Math.max(1, (int) Math.ceil(scaledWidth / printableWidth - 1e-6));
        int rows = Math.max(1, (int) Math.ceil(scaledHeight / printableHeight - 1e-6));
        double baseX = 0;
        double baseY = 0;
        // Offsets stay zero whenever tiling spans more than one page, so tiles always start at the
        // top-left.
        if (columns == 1 && rows == 1) {
            // Single page: place the whole scaled content per the chosen alignment.
            double hFraction = alignment.getHpos() == HPos.LEFT ? 0
                    : alignment.getHpos() == HPos.RIGHT ? 1 : 0.5;
            double vFraction = alignment.getVpos() == VPos.TOP ? 0
                    : alignment.getVpos() == VPos.BOTTOM ? 1 : 0.5;
            // The offset is a fraction of the leftover space. For example, centred with a
            // printable width of 500 and a scaled width of 300 gives a baseX of 100.
            baseX = hFraction * (printableWidth - scaledWidth);
            baseY = vFraction * (printableHeight - scaledHeight);
        }
        return new PrintPlan(columns, rows, scale, baseX, baseY);
    }

}
