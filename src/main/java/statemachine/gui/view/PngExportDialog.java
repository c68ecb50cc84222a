/*
 * Shows a dialog that asks for a PNG raster scale and a background colour, and returns them as
 * Options only when Export is pressed with a scale that can be worked out. The scale comes from a
 * preset (1×, 2×, 4×) or from a custom mode that takes either one factor or a target pixel size.
 * currentScale turns the controls into {x, y} factors, and both the Export button's enablement and
 * the result converter call it, so they always agree. Two runnables driven by listeners grey out
 * custom controls that do not apply and disable Export while no scale can be worked out.
 */
package statemachine.gui.view;

import java.util.Optional;

import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.ButtonBar;
import javafx.scene.control.ButtonType;
import javafx.scene.control.Dialog;
import javafx.scene.control.Label;
import javafx.scene.control.RadioButton;
import javafx.scene.control.Separator;
import javafx.scene.control.TextField;
import javafx.scene.control.ToggleGroup;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.stage.Stage;

/**
 * Modal dialog that asks how to rasterise the diagram for PNG export:
 * a scale factor and a background color.
 */
public final class PngExportDialog {

    private PngExportDialog() {
        // Utility class
    }

    /** The rasterisation settings chosen by the user. */
    public static final class Options {
        /** Horizontal scale factor applied to the diagram's width. */
        public final double scaleX;
        /** Vertical scale factor applied to the diagram's height. */
        public final double scaleY;
        /** Background to fill behind the artwork: white or transparent. */
        public final Color background;

        /**
         * The constructor is private, so the only instances are the ones built by the result
         * converter in show.
         */
        private Options(double scaleX, double scaleY, Color background) {
            this.scaleX = scaleX;
            this.scaleY = scaleY;
            this.background = background;
        }
    }

    /**
     * Shows the dialog as a child of {@code ownerStage} and
     * waits for the user to choose or cancel.
     *
     * @return the chosen {@link Options}, or empty when the user cancels
     */
    public static Optional<Options> show(Stage ownerStage, double contentWidth, double contentHeight) {
        // All four scale buttons share one group, so selecting one deselects the others; 2× is the
        // preset selected when the dialog opens.
        ToggleGroup scaleGroup = new ToggleGroup();
        RadioButton scale1x = new RadioButton("1×");
        RadioButton scale2x = new RadioButton("2×");
        RadioButton scale4x = new RadioButton("4×");
        RadioButton scaleCustom = new RadioButton("Custom:");
        scale1x.setToggleGroup(scaleGroup);
        scale2x.setToggleGroup(scaleGroup);
        scale4x.setToggleGroup(scaleGroup);
        scaleCustom.setToggleGroup(scaleGroup);
        scale2x.setSelected(true);

        // This second group picks how Custom is read, either as a factor or as a pixel size; it is
        // consulted only while Custom is selected.
        ToggleGroup customModeGroup = new ToggleGroup();
        RadioButton customByScale = new RadioButton("Scale factor:");
        RadioButton customBySize = new RadioButton("Size (px):");
        customByScale.setToggleGroup(customModeGroup);
        customBySize.setToggleGroup(customModeGroup);
        customByScale.setSelected(true);

        // The defaults match the 2× preset. For 300×200 content, the width and height fields start
        // at 600 and 400, so switching to size mode still gives factors {2.0, 2.0}.
        TextField scaleField = new TextField("2.0");
        scaleField.setPrefColumnCount(5);
        TextField widthField = new TextField(Integer.toString((int) Math.round(contentWidth * 2)));
        TextField heightField = new TextField(Integer.toString((int) Math.round(contentHeight * 2)));
        widthField.setPrefColumnCount(5);
        heightField.setPrefColumnCount(5);

        HBox customScaleRow = new HBox(6, customByScale, scaleField, new Label("×"));
        customScaleRow.setAlignment(Pos.CENTER_LEFT);
        HBox customSizeRow = new HBox(6, customBySize, widthField, new Label("x"), heightField);
        customSizeRow.setAlignment(Pos.CENTER_LEFT);
        VBox customBox = new VBox(6, customScaleRow, customSizeRow);
        customBox.setPadding(new Insets(0, 0, 0, 24));

        ToggleGroup backgroundGroup = new ToggleGroup();
        RadioButton whiteBackground = new RadioButton("White");
        RadioButton transparentBackground = new RadioButton("Transparent");
        whiteBackground.setToggleGroup(backgroundGroup);
        transparentBackground.setToggleGroup(backgroundGroup);
        // Transparent starts selected; the result converter maps White to Color.WHITE and anything
        // else to Color.TRANSPARENT.
        transparentBackground.setSelected(true);

        VBox content = new VBox(10,
                new Label("Scale:"), scale1x, scale2x, scale4x, scaleCustom, customBox,
                new Separator(),
                new Label("Background:"), whiteBackground, transparentBackground);
        content.setPadding(new Insets(12));

        ButtonType exportButtonType = new ButtonType("Export", ButtonBar.ButtonData.OK_DONE);
        Dialog<Options> dialog = new Dialog<>();
        dialog.setTitle("Export as PNG");
        dialog.initOwner(ownerStage);
        dialog.getDialogPane().getButtonTypes().addAll(exportButtonType, ButtonType.CANCEL);
        dialog.getDialogPane().setContent(content);

        // Grey out the custom-entry controls that do not apply.
        Runnable refreshEnablement = () -> {
            boolean custom = scaleCustom.isSelected();
            customByScale.setDisable(!custom);
            customBySize.setDisable(!custom);
            // Each text field is editable only when Custom is selected and its own mode is chosen;
            // the mode buttons depend on Custom alone.
            scaleField.setDisable(!custom || !customByScale.isSelected());
            widthField.setDisable(!custom || !customBySize.isSelected());
            heightField.setDisable(!custom || !customBySize.isSelected());
        };
        scaleGroup.selectedToggleProperty().addListener((obs, was, is) -> refreshEnablement.run());
        customModeGroup.selectedToggleProperty().addListener((obs, was, is) -> refreshEnablement.run());
        // Listeners fire only on later changes, so this first run is needed; without it the custom
        // controls would start enabled even though 2× is selected.
        refreshEnablement.run();

        // The Export button is only enabled when the scale can be computed.
        Node exportButton = dialog.getDialogPane().lookupButton(exportButtonType);
        // The check reruns on every text or toggle change, so Export is disabled, for example,
        // while the factor field is empty or reads 0.
        Runnable refreshValidity = () -> exportButton.setDisable(
                !currentScale(scale1x, scale2x, scale4x, scaleCustom, customByScale, scaleField,
                        widthField, heightField, contentWidth, contentHeight).isPresent());
        scaleField.textProperty().addListener((obs, was, is) -> refreshValidity.run());
        widthField.textProperty().addListener((obs, was, is) -> refreshValidity.run());
        heightField.textProperty().addListener((obs, was, is) -> refreshValidity.run());
        scaleGroup.selectedToggleProperty().addListener((obs, was, is) -> refreshValidity.run());
        customModeGroup.selectedToggleProperty().addListener((obs, was, is) -> refreshValidity.run());
        // This first run sets the starting state of Export, since no listener has fired yet.
        refreshValidity.run();

        dialog.setResultConverter(buttonType -> {
            // Cancel yields null, which makes showAndWait return an empty Optional.
            if (buttonType != exportButtonType) {
                return null;
            }
            // The scale is worked out again from the current controls rather than cached, and a
            // null result also ends in an empty Optional.
            double[] scale = currentScale(scale1x, scale2x, scale4x, scaleCustom, customByScale,
                    scaleField, widthField, heightField, contentWidth, contentHeight).orElse(null);
            if (scale == null) {
                return null;
            }
            Color background = whiteBackground.isSelected() ? Color.WHITE : Color.TRANSPARENT;
            return new Options(scale[0], scale[1], background);
        });

        return dialog.showAndWait();
    }

    /**
     * The {x, y} raster scale factors selected in the dialog, or empty when the
     * selection is incomplete or invalid (so the Export button stays disabled).
     */
    private static Optional<double[]> currentScale(RadioButton scale1x, RadioButton scale2x,
            RadioButton scale4x, RadioButton scaleCustom, RadioButton customByScale,
            TextField scaleField, TextField widthField, TextField heightField,
            double contentWidth, double contentHeight) {
        // The presets are checked first and give equal factors on both axes, whatever the custom
        // fields hold.
        if (scale1x.isSelected()) {
            return Optional.of(new double[] {1.0, 1.0});
        }
        if (scale2x.isSelected()) {
            return Optional.of(new double[] {2.0, 2.0});
        }
        if (scale4x.isSelected()) {
            return Optional.of(new double[] {4.0, 4.0});
        }
        // With no scale button selected, no scale can be derived.
        if (!scaleCustom.isSelected()) {
            return Optional.empty();
        }
        if (customByScale.isSelected()) {
            Double factor = parsePositiveDouble(scaleField.getText());
            return factor == null
                    ? Optional.empty()
                    : Optional.of(new double[] {factor, factor});
        }
        // In size mode each axis is scaled on its own, so the aspect ratio can change. For 300×200
        // content, fields of 900 and 200 give {3.0, 1.0}.
        Double width = parsePositiveDouble(widthField.getText());
        Double height = parsePositiveDouble(heightField.getText());
        // A content width or height of zero or less gives empty rather than dividing by it.
        if (width == null || height == null || contentWidth <= 0 || contentHeight <= 0) {
            return Optional.empty();
        }
        return Optional.of(new double[] {width / contentWidth, height / contentHeight});
    }

    /** Parses a strictly positive number, or null when the text is not one. */
    private static Double parsePositiveDouble(String text) {
        try {
            // trim lets surrounding spaces through; text such as "0" or "-2" parses but is turned
            // into null by the check that follows.
            double value = Double.parseDouble(text.trim());
            return value > 0 ? value : null;
        } catch (NumberFormatException | NullPointerException e) {
            return null;
        }
    }

}
