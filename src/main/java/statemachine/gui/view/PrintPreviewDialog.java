/*
 * Builds and runs a modal print-preview dialog in which the user picks a printer, paper,
 * orientation, content rotation, scale mode, alignment and mark options, then returns those
 * choices as an Options value. All controls are locals of show(), and every change listener leads
 * to one of two lambdas: refreshLayout creates a PageLayout from printer, paper and orientation
 * and stores it in a shared one-element array, and refreshPreview reads that layout and the other
 * controls, asks PrintPlan for a tiling and rebuilds the preview. Each preview page is a snapshot
 * of the tile DiagramPrinter builds for that page, placed at the page margins, and buildGridView
 * arranges those pages in a grid. The Print button stays disabled while Custom is chosen without a
 * positive percentage.
 */
package statemachine.gui.view;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.function.Function;

import javafx.geometry.Bounds;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.geometry.Rectangle2D;
import javafx.print.PageLayout;
import javafx.print.PageOrientation;
import javafx.print.Paper;
import javafx.print.Printer;
import javafx.scene.Group;
import javafx.scene.Node;
import javafx.scene.SnapshotParameters;
import javafx.scene.control.ButtonBar;
import javafx.scene.control.ButtonType;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Dialog;
import javafx.scene.control.Label;
import javafx.scene.control.RadioButton;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.Spinner;
import javafx.scene.control.SpinnerValueFactory;
import javafx.scene.control.TextField;
import javafx.scene.control.ToggleGroup;
import javafx.scene.effect.DropShadow;
import javafx.scene.image.ImageView;
import javafx.scene.image.WritableImage;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.scene.shape.Rectangle;
import javafx.scene.text.TextAlignment;
import javafx.stage.Screen;
import javafx.stage.Stage;
import javafx.util.StringConverter;

import statemachine.gui.viewmodel.ViewModel;

/**
 * A self-contained preview-first print dialog.
 *
 * <p>It owns printer/paper/orientation selection and shows, interactively, what the
 * chosen layout will print to. The preview renders each output page with the
 * {@link DiagramPrinter#buildTile content tile} (captured via {@code snapshot()}),
 * including any rotation and chosen alignment.
 */
public final class PrintPreviewDialog {

    /**
     * User choices returned to the caller. Holds the {@link PageLayout} produced by
     * {@code printer.createPageLayout(paper, orientation, marginType)} for the selected
     * printer.
     */
    public static final class Options {
        /** Printer the user selected. */
        public final Printer printer;
        /** PageLayout for the selected printer + paper + orientation. */
        public final PageLayout pageLayout;
        /** True if the diagram content is rotated 90° relative to the page. */
        public final boolean rotate90;
        /** How the diagram was sized to the page (see {@link PrintPlan.ScaleMode}). */
        public final PrintPlan.ScaleMode scaleMode;
        /** Custom zoom percent, or {@code null} when {@code scaleMode != CUSTOM}. */
        public final Double customScalePercent;
        /** How the diagram is anchored within the selected page. */
        public final Pos alignment;
        /** True if corner marks should be drawn at each tile boundary. */
        public final boolean cropMarks;

        /**
         * Private so instances come only from show() after Print is pressed; the values are stored
         * exactly as passed, with no validation.
         */
        private Options(Printer printer, PageLayout pageLayout, boolean rotate90,
                        PrintPlan.ScaleMode scaleMode, Double customScalePercent,
                        Pos alignment, boolean cropMarks) {
            this.printer = printer;
            this.pageLayout = pageLayout;
            this.rotate90 = rotate90;
            this.scaleMode = scaleMode;
            this.customScalePercent = customScalePercent;
            this.alignment = alignment;
            this.cropMarks = cropMarks;
        }
    }

    /**
     * Never instantiated; the dialog is used only through the static show method.
     */
    private PrintPreviewDialog() {
    }

    // --- layout constants ---------------------------------------------------------

    private static final double PREVIEW_MAX_WIDTH = 380;
    /**
     * Upper bounds, in scene units, for the preview area; both the single-page scale and the grid
     * scale are chosen so the scaled paper fits inside them.
     */
    private static final double PREVIEW_MAX_HEIGHT = 460;
    /**
     * Spacing between pages in the grid view; buildGridView subtracts (n − 1) gaps from the
     * available width or height before sharing the rest among n pages.
     */
    private static final double GRID_GAP = 10;

    /**
     * Row-major order of the nine anchors, which is also their order in the alignment box.
     */
    private static final Pos[] ALIGNMENTS = {
            Pos.TOP_LEFT, Pos.TOP_CENTER, Pos.TOP_RIGHT,
            Pos.CENTER_LEFT, Pos.CENTER, Pos.CENTER_RIGHT,
            Pos.BOTTOM_LEFT, Pos.BOTTOM_CENTER, Pos.BOTTOM_RIGHT
    };

    /**
     * Shows the modal preview dialog.
     *
     * @param owner         stage to parent the dialog to
     * @param diagramPane   the diagram node to be printed (non-null)
     * @param viewModel     view model of the diagram (non-null)
     * @return the user's choices, or empty if cancelled or no printers available
     */
    public static Optional<Options> show(Stage owner, Pane diagramPane, ViewModel viewModel) {
        // A null content bounds or an empty printer list returns empty before any control or
        // dialog is created.
        Bounds bounds = DiagramView.contentBounds(diagramPane);
        List<Printer> printers = sortedPrinters();
        if (bounds == null || printers.isEmpty()) {
            return Optional.empty();
        }

        // --- printer / paper / orientation selectors ---
        ComboBox<Printer> printerBox = new ComboBox<>();
        printerBox.getItems().addAll(printers);
        // The converter only renders names for display; see nameConverter.
        printerBox.setConverter(nameConverter(Printer::getName));

        ComboBox<Paper> paperBox = new ComboBox<>();
        paperBox.setConverter(nameConverter(Paper::getName));

        ToggleGroup orientationGroup = new ToggleGroup();
        RadioButton portrait = new RadioButton("Portrait");
        RadioButton landscape = new RadioButton("Landscape");
        portrait.setToggleGroup(orientationGroup);
        landscape.setToggleGroup(orientationGroup);

        // --- rotate-90 selector ---
        ComboBox<Boolean> rotateBox = new ComboBox<>();
        rotateBox.getItems().addAll(Boolean.FALSE, Boolean.TRUE);
        rotateBox.setValue(Boolean.FALSE);
        // The box holds plain booleans, so the converter supplies the visible labels; FALSE is
        // preset, so later unboxing of the value never meets null.
        rotateBox.setConverter(nameConverter(r -> r ? "Rotated 90°" : "Normal"));

        // --- alignment selector ---
        ComboBox<Pos> alignmentBox = new ComboBox<>();
        alignmentBox.getItems().addAll(Arrays.asList(ALIGNMENTS));
        alignmentBox.setValue(Pos.CENTER);
        // Shows enum names in readable form, e.g. TOP_LEFT appears as "Top Left".
        alignmentBox.setConverter(nameConverter(PrintPreviewDialog::titleCase));

        // --- scale mode ---
        ToggleGroup scaleGroup = new ToggleGroup();
        RadioButton fitPage = new RadioButton("Fit to Page");
        RadioButton fitWidth = new RadioButton("Fit Width");
        RadioButton fitHeight = new RadioButton("Fit Height");
        RadioButton customScale = new RadioButton("Custom:");
        for (RadioButton rb : Arrays.asList(fitPage, fitWidth, fitHeight, customScale)) {
            rb.setToggleGroup(scaleGroup);
        }
        // Fit to Page is the preset and is also the fallback in the scale-mode chain when no other
        // scale button is selected.
        fitPage.setSelected(true);
        TextField customPercentField = new TextField();
        customPercentField.setPrefColumnCount(4);
        // Stays disabled until the Custom button is selected; the customScale listener toggles it.
        customPercentField.setDisable(true);
        HBox customScaleRow = new HBox(6, customScale, customPercentField, new Label("%"));
        customScaleRow.setStyle("-fx-alignment: CENTER_LEFT;");

        // --- crop marks checkbox ---
        CheckBox cropMarksCheckBox = new CheckBox("Print corner marks between pages");
        cropMarksCheckBox.setSelected(true);
        CheckBox cuttingGuideCheckBox = new CheckBox("Show cutting guide lines (preview only, not printed)");
        cuttingGuideCheckBox.setSelected(true);

        // --- page-view mode toggle ---
        ToggleGroup viewModeGroup = new ToggleGroup();
        RadioButton allPagesView = new RadioButton("All Pages");
        RadioButton singlePageView = new RadioButton("Single Page");
        allPagesView.setToggleGroup(viewModeGroup);
        singlePageView.setToggleGroup(viewModeGroup);
        allPagesView.setSelected(true);
        HBox viewModeRow = new HBox(16, allPagesView, singlePageView);
        viewModeRow.setStyle("-fx-alignment: CENTER;");

        // --- page spinner ---
        Spinner<Integer> pageSpinner = new Spinner<>(1, 1, 1);
        pageSpinner.setEditable(true);
        pageSpinner.setPrefWidth(70);
        Label ofPagesLabel = new Label("of 1");
        HBox pageNavRow = new HBox(6, new Label("Page:"), pageSpinner, ofPagesLabel);
        pageNavRow.setStyle("-fx-alignment: CENTER;");

        // --- preview container (mutated by refreshPreview) ---
        Group previewContainer = new Group();
        Label caption = new Label();
        caption.setTextAlignment(TextAlignment.CENTER);

        // A one-element array so lambdas can replace the layout while the captured local stays
        // effectively final; refreshLayout writes it, and refreshPreview, the Custom prefill and
        // the Print result read it.
        PageLayout[] currentLayout = new PageLayout[1];

        // Primary refresh: re-plan layout + rebuild preview from current UI state.
        // Does NOT rebuild the printer/paper lists.
        Runnable refreshPreview = () -> {
            // Relies on refreshLayout having stored a layout first; all preview refreshes during
            // setup run after the printer and paper are set.
            PageLayout layout = currentLayout[0];
            // Paper sizes are given in portrait terms, so landscape swaps them, e.g. a 595 × 842
            // sheet becomes paperW 842, paperH 595.
            boolean landscapeLayout = layout.getPageOrientation() == PageOrientation.LANDSCAPE
                    || layout.getPageOrientation() == PageOrientation.REVERSE_LANDSCAPE;
            double paperW = landscapeLayout ? layout.getPaper().getHeight() : layout.getPaper().getWidth();
            double paperH = landscapeLayout ? layout.getPaper().getWidth() : layout.getPaper().getHeight();

            boolean rotate = rotateBox.getValue();
            // Rotation swaps the content extents, e.g. bounds 300 wide and 800 tall are planned as
            // 800 × 300.
            double contentW = rotate ? bounds.getHeight() : bounds.getWidth();
            double contentH = rotate ? bounds.getWidth() : bounds.getHeight();

            // Checked in priority order, so FIT_PAGE is the result whenever Fit Width, Fit Height
            // and Custom are all unselected.
            PrintPlan.ScaleMode scaleMode = fitWidth.isSelected() ? PrintPlan.ScaleMode.FIT_WIDTH
                    : fitHeight.isSelected() ? PrintPlan.ScaleMode.FIT_HEIGHT
                    : customScale.isSelected() ? PrintPlan.ScaleMode.CUSTOM
                    : PrintPlan.ScaleMode.FIT_PAGE;
            // With Custom chosen but unparsable text, customPct is null and the plan below falls
            // back to 100%, while refreshValidity keeps Print disabled.
            Double customPct = (scaleMode == PrintPlan.ScaleMode.CUSTOM)
                    ? parsePositiveDouble(customPercentField.getText()) : null;
            PrintPlan plan = PrintPlan.compute(
                    layout.getPrintableWidth(), layout.getPrintableHeight(),
                    contentW, contentH, scaleMode,
                    customPct != null ? customPct : 100.0, alignmentBox.getValue());

            // Total output pages, e.g. a plan of 3 columns and 2 rows gives 6.
            int totalPages = plan.columns * plan.rows;

            // Alignment only applies to single-page output; crop marks and guides only to tiled output.
            alignmentBox.setDisable(totalPages > 1);
            cropMarksCheckBox.setDisable(totalPages <= 1);
            cuttingGuideCheckBox.setDisable(totalPages <= 1);

            // Clamp spinner to the real page count.
            @SuppressWarnings("unchecked")
            SpinnerValueFactory.IntegerSpinnerValueFactory pageVf =
                    (SpinnerValueFactory.IntegerSpinnerValueFactory) pageSpinner.getValueFactory();
            // If the user was on page 5 and the new plan has only 4 pages, the spinner is moved to
            // page 4; when this changes the value, the spinner listener runs refreshPreview again
            // inside this run, which then finds nothing to change.
            int rawPage = pageVf.getValue();
            int clampedPage = Math.min(rawPage, totalPages);
            pageVf.setMax(totalPages);
            pageVf.setValue(clampedPage);
            // With only one page there is nothing to step through.
            pageSpinner.setDisable(totalPages <= 1);
            ofPagesLabel.setText("of " + totalPages);

            // Toggle row visibility based on the selected view mode.
            boolean showAll = allPagesView.isSelected();
            // Visible and managed change together so the hidden row also gives up its layout
            // space.
            pageNavRow.setVisible(!showAll);
            pageNavRow.setManaged(!showAll);

            // Crop marks and cutting guides are only shown for multi-page output.
            boolean effectiveCropMarks = cropMarksCheckBox.isSelected() && totalPages > 1;
            boolean effectiveCuttingGuide = cuttingGuideCheckBox.isSelected() && totalPages > 1;

            Node pagesNode;
            if (showAll) {
                pagesNode = buildGridView(diagramPane, viewModel, rotate, plan, layout,
                        paperW, paperH, effectiveCropMarks, effectiveCuttingGuide);
            } else {
                // Pages are numbered row by row from 1; e.g. with 3 columns, page 5 gives index 4,
                // column 1, row 1.
                int pageIdx = clampedPage - 1;
                int pageX = pageIdx % plan.columns;
                int pageY = pageIdx / plan.columns;
                // Picks the tighter of the two ratios, e.g. landscape 842 × 595 gives min(380/842
                // ≈ 0.451, 460/595 ≈ 0.773) = 0.451.
                double scale = Math.min(PREVIEW_MAX_WIDTH / paperW, PREVIEW_MAX_HEIGHT / paperH);
                pagesNode = buildPageNode(diagramPane, viewModel, rotate, plan, pageX, pageY,
                        layout, paperW, paperH, scale, true, effectiveCropMarks, effectiveCuttingGuide);
            }

            // Replaces the previous preview node instead of adding to it.
            previewContainer.getChildren().setAll(pagesNode);

            // Orientation in the caption follows the radio button, matching the orientation
            // refreshLayout passed to createPageLayout.
            String printerLabel = printerBox.getValue().getName()
                    + " — " + layout.getPaper().getName()
                    + ", " + (landscape.isSelected() ? "Landscape" : "Portrait");
            // Caption reads e.g. "6 pages (3 × 2)" in All Pages mode, "Page 2 of 6" in single-page
            // mode, or "1 page".
            String pageLabel = totalPages > 1
                    ? (showAll
                            ? String.format(Locale.ROOT, "%d pages (%d × %d)",
                                    totalPages, plan.columns, plan.rows)
                            : String.format(Locale.ROOT, "Page %d of %d", clampedPage, totalPages))
                    : "1 page";
            // plan.scale is a fraction, e.g. 0.75 is shown as "75% scale"; Locale.ROOT keeps the
            // digits locale-independent.
            String scaleInfo = String.format(Locale.ROOT, "%.0f%% scale", plan.scale * 100);
            caption.setText(printerLabel + "\n" + pageLabel + " — " + scaleInfo);
        };

        // Secondary refresh: create/refresh PageLayout for the current printer + paper + orientation,
        // then delegate to refreshPreview for plan/preview rebuild.
        Runnable refreshLayout = () -> {
            Paper paper = paperBox.getValue();
            // Until an orientation button is selected the toggle is null, which maps to PORTRAIT;
            // REVERSE variants are never requested here.
            PageOrientation pageOrientation = (orientationGroup.getSelectedToggle() == landscape)
                    ? PageOrientation.LANDSCAPE : PageOrientation.PORTRAIT;
            PageLayout layout = printerBox.getValue().createPageLayout(paper, pageOrientation,
                    Printer.MarginType.DEFAULT);
            // The layout must be stored before refreshPreview runs, since that lambda reads only
            // the stored layout.
            currentLayout[0] = layout;
            refreshPreview.run();
        };

        // Printer changed: rebuild the paper list (preserving the current paper when the new
        // printer also supports it, else falling back to that printer's default). This does
        // NOT call refreshLayout because that will fire via the paperBox change listener.
        printerBox.valueProperty().addListener((obs, old, printer) -> {
            Paper prev = paperBox.getValue();
            List<Paper> papers = sortedPapers(printer);
            paperBox.getItems().setAll(papers);
            paperBox.setValue(papers.contains(prev) ? prev : printer.getDefaultPageLayout().getPaper());
        });
        paperBox.valueProperty().addListener((obs, old, paper) -> refreshLayout.run());
        orientationGroup.selectedToggleProperty().addListener((obs, old, tg) -> refreshLayout.run());
        // These options do not change the PageLayout, so they skip refreshLayout and only replan
        // and redraw.
        rotateBox.valueProperty().addListener((obs, old, r) -> refreshPreview.run());
        alignmentBox.valueProperty().addListener((obs, old, pos) -> refreshPreview.run());
        pageSpinner.valueProperty().addListener((obs, old, pg) -> refreshPreview.run());
        viewModeGroup.selectedToggleProperty().addListener((obs, old, tg) -> refreshPreview.run());
        cropMarksCheckBox.selectedProperty().addListener((obs, old, sel) -> refreshPreview.run());
        cuttingGuideCheckBox.selectedProperty().addListener((obs, old, sel) -> refreshPreview.run());
        // Also enables or disables the percentage field as Custom is selected or deselected.
        customScale.selectedProperty().addListener((obs, old, sel) -> {
            customPercentField.setDisable(!sel);
            // Pre-populate with the fit-to-page value so the user has a
            // meaningful starting point rather than a blank box.
            if (sel && customPercentField.getText().isEmpty()) {
                // Uses the same rotation swap as refreshPreview; e.g. printable 540 × 720 and
                // content 1080 × 720 give min(0.5, 1.0) = 0.5, so the field shows "50".
                PageLayout layout = currentLayout[0];
                boolean rotate = rotateBox.getValue();
                double contentW = rotate ? bounds.getHeight() : bounds.getWidth();
                double contentH = rotate ? bounds.getWidth() : bounds.getHeight();
                double fp = Math.min(
                        layout.getPrintableWidth() / contentW,
                        layout.getPrintableHeight() / contentH);
                customPercentField.setText(String.format(Locale.ROOT, "%.0f", fp * 100));
            }
            // Setting the text above already triggered a refresh through the text listener; this
            // call covers the case where the field was not empty.
            refreshPreview.run();
        });
        // Each radio fires on both select and deselect, so switching between two scale buttons
        // runs refreshPreview for each of them.
        for (RadioButton rb : Arrays.asList(fitPage, fitWidth, fitHeight)) {
            rb.selectedProperty().addListener((obs, old, sel) -> refreshPreview.run());
        }
        // Runs on every keystroke; while the text is unparsable the preview is drawn at 100%.
        customPercentField.textProperty().addListener((obs, old, txt) -> refreshPreview.run());

        // default selection
        Printer defaultPrinter = Printer.getDefaultPrinter() != null
                ? Printer.getDefaultPrinter() : printers.get(0);
        // When the platform has no default printer, the alphabetically first one is used; its
        // default layout supplies the starting orientation.
        PageLayout dl = defaultPrinter.getDefaultPageLayout();
        // Setting the printer fills the paper list and sets a paper, whose listener builds the
        // first layout; no orientation is selected yet, so that layout is portrait.
        printerBox.setValue(defaultPrinter); // triggers refreshLayout for default paper+orientation
        // Selecting an orientation button below fires the orientation listener, which rebuilds the
        // layout with the printer's default orientation.
        boolean defaultLandscape = dl.getPageOrientation() == PageOrientation.LANDSCAPE
                || dl.getPageOrientation() == PageOrientation.REVERSE_LANDSCAPE;
        (defaultLandscape ? landscape : portrait).setSelected(true);

        // --- layout controls ---
        HBox printerRow = new HBox(6, new Label("Printer:"), printerBox);
        printerRow.setStyle("-fx-alignment: CENTER;");
        HBox paperRow = new HBox(16, new HBox(6, new Label("Paper:"), paperBox),
                new HBox(6, portrait, landscape));
        paperRow.setStyle("-fx-alignment: CENTER;");
        HBox rotateRow = new HBox(16, new HBox(6, new Label("Rotate:"), rotateBox),
                new HBox(6, new Label("Alignment:"), alignmentBox));
        rotateRow.setStyle("-fx-alignment: CENTER;");
        HBox scaleRow = new HBox(10, fitPage, fitWidth, fitHeight, customScaleRow);
        scaleRow.setStyle("-fx-alignment: CENTER;");
        VBox previewOptionsBox = new VBox(4, cropMarksCheckBox, cuttingGuideCheckBox);
        previewOptionsBox.setStyle("-fx-alignment: CENTER;");
        // Children stack top to bottom in this order; pageNavRow takes no space while All Pages is
        // selected.
        VBox content = new VBox(10, previewContainer, viewModeRow, pageNavRow, printerRow, paperRow, rotateRow, scaleRow, previewOptionsBox, caption);
        content.setPadding(new Insets(12));
        content.setStyle("-fx-alignment: CENTER;");

        // Cap the scroll pane height to 80% of the primary screen's visual
        // bounds so the buttons in the dialog's button bar stay reachable.
        ScrollPane scrollPane = new ScrollPane(content);
        scrollPane.setFitToWidth(true);
        // The content scrolls inside this cap rather than growing the dialog.
        scrollPane.setMaxHeight(Screen.getPrimary().getVisualBounds().getHeight() * 0.80);

        // OK_DONE places the button in the bar's confirm position.
        ButtonType printButtonType = new ButtonType("Print...", ButtonBar.ButtonData.OK_DONE);
        Dialog<ButtonType> dialog = new Dialog<>();
        dialog.setTitle("Print Preview");
        dialog.initOwner(owner);
        dialog.getDialogPane().getButtonTypes().addAll(printButtonType, ButtonType.CANCEL);
        dialog.getDialogPane().setContent(scrollPane);

        // Disable Print when Custom is selected but the percent value is not a positive number.
        Node printBtn = dialog.getDialogPane().lookupButton(printButtonType);
        // Reacts to both the text and the scale-mode selection, since either can make the custom
        // value matter or not.
        Runnable refreshValidity = () -> printBtn.setDisable(
                customScale.isSelected() && parsePositiveDouble(customPercentField.getText()) == null);
        customPercentField.textProperty().addListener((obs, old, txt) -> refreshValidity.run());
        scaleGroup.selectedToggleProperty().addListener((obs, old, tg) -> refreshValidity.run());
        // Run once so the Print button state matches the controls before the dialog opens.
        refreshValidity.run();

        // Blocks until the dialog closes; only the Print button leads to a result, and Cancel or
        // an empty result returns empty.
        Optional<ButtonType> result = dialog.showAndWait();
        if (result.isPresent() && result.get() == printButtonType) {
            // Derived the same way as in refreshPreview; customPct is non-null for CUSTOM here
            // because Print is disabled otherwise.
            PrintPlan.ScaleMode scaleMode = fitWidth.isSelected() ? PrintPlan.ScaleMode.FIT_WIDTH
                    : fitHeight.isSelected() ? PrintPlan.ScaleMode.FIT_HEIGHT
                    : customScale.isSelected() ? PrintPlan.ScaleMode.CUSTOM
                    : PrintPlan.ScaleMode.FIT_PAGE;
            Double customPct = (scaleMode == PrintPlan.ScaleMode.CUSTOM)
                    ? parsePositiveDouble(customPercentField.getText()) : null;
            // Returns the raw checkbox state for crop marks, not the page-count-gated value used
            // for the preview.
            return Optional.of(new Options(printerBox.getValue(), currentLayout[0],
                    rotateBox.getValue(), scaleMode, customPct, alignmentBox.getValue(),
                    cropMarksCheckBox.isSelected()));
        }
        return Optional.empty();
    }

    // --- preview view builders ----------------------------------------------------

    private static Node buildGridView(Pane diagramPane, ViewModel viewModel,
                                      boolean rotate, PrintPlan plan, PageLayout layout,
                                      double paperW, double paperH,
                                      boolean cropMarks, boolean cuttingGuide) {
        // One scale for all pages, sized so columns and rows plus gaps fit; e.g. 2 × 1 sheets of
        // 612 × 792 give min((380 − 10)/1224 ≈ 0.302, 460/792 ≈ 0.581) = 0.302.
        double scale = Math.min(
                (PREVIEW_MAX_WIDTH - (plan.columns - 1) * GRID_GAP) / (plan.columns * paperW),
                (PREVIEW_MAX_HEIGHT - (plan.rows - 1) * GRID_GAP) / (plan.rows * paperH));
        GridPane grid = new GridPane();
        grid.setHgap(GRID_GAP);
        grid.setVgap(GRID_GAP);
        // Rows outer and columns inner; GridPane.add takes column then row, matching the tile
        // coordinates given to buildPageNode.
        for (int y = 0; y < plan.rows; y++) {
            for (int x = 0; x < plan.columns; x++) {
                Group pageNode = buildPageNode(diagramPane, viewModel, rotate, plan, x, y,
                        layout, paperW, paperH, scale, false, cropMarks, cuttingGuide);
                grid.add(pageNode, x, y);
            }
        }
        return grid;
    }

    /** Builds a single scaled page node with the rendered content tile. */
    private static Group buildPageNode(Pane diagramPane, ViewModel viewModel,
                                       boolean rotate, PrintPlan plan, int pageX, int pageY,
                                       PageLayout layout, double paperW, double paperH,
                                       double scale, boolean dropShadow,
                                       boolean cropMarks, boolean cuttingGuide) {
        // The rectangle covers the whole sheet, while the content image sits only over the
        // printable area at the margins.
        Rectangle page = new Rectangle(paperW * scale, paperH * scale);
        page.setFill(Color.WHITE);
        page.setStroke(Color.LIGHTGRAY);
        if (dropShadow) {
            // Only the single-page view passes true; grid pages are drawn without a shadow.
            page.setEffect(new DropShadow(6, Color.gray(0, 0.4)));
        }

        // The tile is built at full printable size with no preview scaling; shrinking happens
        // later through the ImageView.
        Group tile = DiagramPrinter.buildTile(diagramPane, viewModel, rotate, plan,
                pageX, pageY, layout.getPrintableWidth(), layout.getPrintableHeight(), cropMarks);

        SnapshotParameters sp = new SnapshotParameters();
        // A transparent fill lets the white page show through empty parts of the tile.
        sp.setFill(Color.TRANSPARENT);
        // The viewport crops the snapshot to the printable rectangle starting at the tile's
        // origin.
        sp.setViewport(new Rectangle2D(
                0, 0, layout.getPrintableWidth(), layout.getPrintableHeight()));
        WritableImage snap = tile.snapshot(sp, null);

        ImageView imageView = new ImageView(snap);
        // Scaling the image and its offsets by the same factor keeps the margins in proportion to
        // the scaled sheet.
        imageView.setFitWidth(layout.getPrintableWidth() * scale);
        imageView.setFitHeight(layout.getPrintableHeight() * scale);
        imageView.setLayoutX(layout.getLeftMargin() * scale);
        imageView.setLayoutY(layout.getTopMargin() * scale);

        if (!cuttingGuide) {
            return new Group(page, imageView);
        }
        // Outlines the printable area exactly where the image is placed; mouse-transparent so it
        // never takes clicks.
        Rectangle guide = new Rectangle(imageView.getFitWidth(), imageView.getFitHeight());
        guide.setLayoutX(imageView.getLayoutX());
        guide.setLayoutY(imageView.getLayoutY());
        guide.setFill(Color.TRANSPARENT);
        guide.setStroke(Color.rgb(30, 100, 220));
        // Dash pattern of 5 units drawn and 4 units skipped.
        guide.getStrokeDashArray().addAll(5.0, 4.0);
        guide.setMouseTransparent(true);
        return new Group(page, imageView, guide);
    }

    // --- helpers ------------------------------------------------------------------

    private static List<Printer> sortedPrinters() {
        // Copies the platform's printer set into a list so it can be sorted by name, ignoring
        // case.
        List<Printer> list = new ArrayList<>(Printer.getAllPrinters());
        list.sort(Comparator.comparing(Printer::getName, String.CASE_INSENSITIVE_ORDER));
        return list;
    }

    private static List<Paper> sortedPapers(Printer printer) {
        // Same approach as sortedPrinters, applied to the selected printer's supported papers.
        List<Paper> list = new ArrayList<>(printer.getPrinterAttributes().getSupportedPapers());
        list.sort(Comparator.comparing(Paper::getName, String.CASE_INSENSITIVE_ORDER));
        return list;
    }

    /**
     * Returns null for null, unparsable, zero or negative text; e.g. " 75 " gives 75.0 and "0"
     * gives null, so callers test only for null.
     */
    private static Double parsePositiveDouble(String text) {
        try {
            double v = Double.parseDouble(text.trim());
            return v > 0 ? v : null;
        } catch (NumberFormatException | NullPointerException e) {
            return null;
        }
    }

    /**
     * Replaces underscores and lower-cases all but each word's first letter, e.g. BOTTOM_RIGHT
     * becomes "Bottom Right" and CENTER stays "Center".
     */
    private static String titleCase(Pos pos) {
        String name = pos.name().replace('_', ' ');
        StringBuilder sb = new StringBuilder();
        for (String word : name.split(" ")) {
            if (sb.length() > 0) {
                sb.append(' ');
            }
            sb.append(word.charAt(0)).append(word.substring(1).toLowerCase(Locale.ROOT));
        }
        return sb.toString();
    }

    /**
     * Display-only converter: null shows as an empty string, and fromString throws, which suits
     * these combo boxes since none is made editable.
     */
    private static <T> StringConverter<T> nameConverter(Function<T, String> f) {
        return new StringConverter<T>() {
            @Override
            public String toString(T obj) {
                return (obj == null) ? "" : f.apply(obj);
            }

            @Override
            public T fromString(String s) {
                throw new UnsupportedOperationException();
            }
        };
    }
}
