/*
 * Prints the diagram as a grid of pages. print checks that the diagram is not empty, creates a job
 * on the given printer, applies the layout and shows the dialog. It then reads back the layout the
 * user settled on and swaps the content's width and height when rotating. PrintPlan.compute
 * supplies the scale, base offsets and page grid from these sizes. For each page, buildTile makes
 * a fresh vector clone through DiagramExporter.cloneVector and shifts it so that this page's slice
 * falls inside the printable area, adding corner crop marks when the plan has more than one page.
 */
package statemachine.gui.view;

import javafx.geometry.Bounds;
import javafx.geometry.Pos;
import javafx.print.PageLayout;
import javafx.print.Printer;
import javafx.print.PrinterJob;
import javafx.scene.Group;
import javafx.scene.Node;
import javafx.scene.layout.Pane;
import javafx.scene.paint.Color;
import javafx.scene.shape.Line;
import javafx.scene.transform.Affine;
import javafx.scene.transform.Rotate;
import javafx.stage.Window;

import statemachine.gui.viewmodel.ViewModel;

/**
 * Prints the diagram, tiling it across as many pages as the print plan requires.
 */
public final class DiagramPrinter {

    /**
     * Length of each arm of a corner crop mark.
     */
    private static final double CROP_MARK_LENGTH = 12.0;
    private static final double CROP_MARK_STROKE_WIDTH = 0.75;

    private DiagramPrinter() {
    }

    /**
     * Precondition: the diagram must be non-empty, because the bounds are dereferenced directly
     * and cloneVector returns null when empty; print checks this first.
     */
    static Group buildTile(Pane diagramPane, ViewModel viewModel, boolean rotate90,
                           PrintPlan plan, int col, int row,
                           double printableWidth, double printableHeight, boolean cropMarks) {
        Bounds bounds = DiagramView.contentBounds(diagramPane);
        // The content centre is the pivot for the 90-degree rotation.
        double cx = bounds.getMinX() + bounds.getWidth() / 2;
        double cy = bounds.getMinY() + bounds.getHeight() / 2;

        // Rotating about the centre swaps width and height around the same centre, so the rotated
        // box's minimum corner is (cx - h/2, cy - w/2); for bounds (0,0) sized 200x100, cx=100 and
        // cy=50 give effMinX=50 and effMinY=-50.
        double effMinX = rotate90 ? cx - bounds.getHeight() / 2 : bounds.getMinX();
        double effMinY = rotate90 ? cy - bounds.getWidth() / 2 : bounds.getMinY();

        // Puts the scaled minimum corner at baseX on the first column, then shifts left one
        // printable width per column; for example, baseX 10, col 1, width 500, effMinX 50 and
        // scale 1 give tx = 10 - 500 - 50 = -540.
        double tx = plan.baseX - col * printableWidth - effMinX * plan.scale;
        double ty = plan.baseY - row * printableHeight - effMinY * plan.scale;

        Group contentClone = DiagramExporter.cloneVector(diagramPane, viewModel);
        contentClone.getTransforms().add(new Affine(
                plan.scale, 0, tx,
                0, plan.scale, ty));
        // The Rotate comes after the Affine in the list, so it acts on diagram coordinates first,
        // before the scale and translation.
        if (rotate90) {
            contentClone.getTransforms().add(new Rotate(90, cx, cy));
        }

        Group tile = new Group(contentClone);
        // A single-page plan gets no crop marks, even when they are requested.
        if (cropMarks && (plan.columns > 1 || plan.rows > 1)) {
            tile.getChildren().add(buildCropMarks(printableWidth, printableHeight));
        }
        return tile;
    }

    /**
     * Draws an L at each of the four corners of the printable area, two lines per corner and eight
     * in all, each running inward from the corner.
     */
    private static Group buildCropMarks(double printableWidth, double printableHeight) {
        Group marks = new Group(
                cropMarkLine(0, 0, CROP_MARK_LENGTH, 0),
                cropMarkLine(0, 0, 0, CROP_MARK_LENGTH),
                cropMarkLine(printableWidth, 0, printableWidth - CROP_MARK_LENGTH, 0),
                cropMarkLine(printableWidth, 0, printableWidth, CROP_MARK_LENGTH),
                cropMarkLine(0, printableHeight, CROP_MARK_LENGTH, printableHeight),
                cropMarkLine(0, printableHeight, 0, printableHeight - CROP_MARK_LENGTH),
                cropMarkLine(printableWidth, printableHeight, printableWidth - CROP_MARK_LENGTH, printableHeight),
                cropMarkLine(printableWidth, printableHeight, printableWidth, printableHeight - CROP_MARK_LENGTH));
        marks.setMouseTransparent(true);
        return marks;
    }

    private static Line cropMarkLine(double x1, double y1, double x2, double y2) {
        Line line = new Line(x1, y1, x2, y2);
        line.setStroke(Color.BLACK);
        line.setStrokeWidth(CROP_MARK_STROKE_WIDTH);
        return line;
    }

    /**
     * Shows the print dialog and prints the diagram; returns {@code false} if the diagram is empty,
     * no job could be created, the dialog was cancelled or a page failed to print.
     */
    public static boolean print(Pane diagramPane, ViewModel viewModel, Window owner, Printer printer,
            PageLayout pageLayout, boolean rotate90,
            PrintPlan.ScaleMode scaleMode, Double customScalePercent, Pos alignment,
            boolean cropMarks) {
        Bounds bounds = DiagramView.contentBounds(diagramPane);
        if (bounds == null) {
            return false;
        }

        // createPrinterJob returns null when no job can be created for this printer.
        PrinterJob job = PrinterJob.createPrinterJob(printer);
        if (job == null) {
            return false;
        }
        // Set before the dialog, so the dialog opens with this layout as its starting point.
        job.getJobSettings().setPageLayout(pageLayout);
        if (!job.showPrintDialog(owner)) {
            return false;
        }

        // Read back after the dialog because the user may have changed the paper or margins there.
        PageLayout finalLayout = job.getJobSettings().getPageLayout();
        // With rotation, the page sees the content with its width and height swapped, so the plan
        // is computed on those swapped sizes.
        double effWidth = rotate90 ? bounds.getHeight() : bounds.getWidth();
        double effHeight = rotate90 ? bounds.getWidth() : bounds.getHeight();
        PrintPlan plan = PrintPlan.compute(
                finalLayout.getPrintableWidth(), finalLayout.getPrintableHeight(),
                effWidth, effHeight, scaleMode, customScalePercent, alignment);

        // Rows form the outer loop, so pages come out row by row, left to right within each row.
        for (int row = 0; row < plan.rows; row++) {
            for (int col = 0; col < plan.columns; col++) {
                Group tile = buildTile(diagramPane, viewModel, rotate90, plan, col, row,
                        finalLayout.getPrintableWidth(), finalLayout.getPrintableHeight(), cropMarks);
                // Stops at the first page that fails and reports false without printing the rest.
                if (!job.printPage(finalLayout, tile)) {
                    return false;
                }
            }
        }
        job.endJob();
        return true;
    }
}
