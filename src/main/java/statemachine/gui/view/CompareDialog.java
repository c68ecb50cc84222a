/*
 * Shows a modal dialog in which the user picks one tab for each side of a comparison and returns
 * the pair once Compare is pressed. Each combo box starts from the given list and default. A
 * Browse button asks its supplier for a tab, adds it to that side's list if it is new, and selects
 * it. One shared refresh step runs at setup and after every selection change. It enables Compare
 * only when both sides are chosen and their view models report the same model type.
 */
package statemachine.gui.view;

import java.util.List;
import java.util.Optional;
import java.util.function.Function;
import java.util.function.Supplier;

import javafx.collections.FXCollections;
import javafx.geometry.Insets;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonBar;
import javafx.scene.control.ButtonType;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Dialog;
import javafx.scene.control.Label;
import javafx.scene.control.Tab;
import javafx.scene.layout.GridPane;
import javafx.stage.Stage;
import javafx.util.StringConverter;

import statemachine.gui.viewmodel.ViewModel;

public final class CompareDialog {

    private CompareDialog() { }

    /**
     * Immutable pair of chosen tabs, which only show can create because the constructor is
     * private.
     */
    public static final class Selection {
        public final Tab left;
        public final Tab right;
        private Selection(Tab left, Tab right) { this.left = left; this.right = right; }
    }

    /**
     * Blocks in showAndWait until the dialog closes. Cancel or closing the window gives an empty
     * Optional, because the result converter returns null.
     */
    public static Optional<Selection> show(Stage ownerStage,
                                           List<Tab> leftTabs,
                                           List<Tab> rightTabs,
                                           Tab defaultLeft,
                                           Tab defaultRight,
                                           Function<Tab, ViewModel> viewModelOf,
                                           Supplier<Optional<Tab>> browseLeft,
                                           Supplier<Optional<Tab>> browseRight) {
        ComboBox<Tab> leftBox = new ComboBox<>(FXCollections.observableArrayList(leftTabs));
        ComboBox<Tab> rightBox = new ComboBox<>(FXCollections.observableArrayList(rightTabs));
        leftBox.setConverter(tabTitleConverter());
        rightBox.setConverter(tabTitleConverter());
        leftBox.setValue(defaultLeft);
        rightBox.setValue(defaultRight);

        Button leftBrowseButton = new Button("Browse…");
        Button rightBrowseButton = new Button("Browse…");
        leftBrowseButton.setOnAction(event -> browseLeft.get().ifPresent(tab -> {
            // The contains check keeps the list free of duplicates when browsing returns a tab
            // already listed. setValue then fires the value listener, which re-runs the type
            // check.
            if (!leftBox.getItems().contains(tab)) leftBox.getItems().add(tab);
            leftBox.setValue(tab);
        }));
        rightBrowseButton.setOnAction(event -> browseRight.get().ifPresent(tab -> {
            if (!rightBox.getItems().contains(tab)) rightBox.getItems().add(tab);
            rightBox.setValue(tab);
        }));

        Label statusLabel = new Label();
        statusLabel.setStyle("-fx-text-fill: -fx-accent;");

        ButtonType compareButtonType = new ButtonType("Compare", ButtonBar.ButtonData.OK_DONE);
        Dialog<Selection> dialog = new Dialog<>();
        dialog.setTitle("Compare Models");
        dialog.initOwner(ownerStage);
        dialog.getDialogPane().getButtonTypes().addAll(compareButtonType, ButtonType.CANCEL);

        GridPane grid = new GridPane();
        grid.setHgap(8);
        grid.setVgap(8);
        grid.setPadding(new Insets(12));
        grid.addRow(0, new Label("Left model:"), leftBox, leftBrowseButton);
        grid.addRow(1, new Label("Right model:"), rightBox, rightBrowseButton);
        grid.add(statusLabel, 0, 2, 3, 1);
        dialog.getDialogPane().setContent(grid);

        // Looked up only after the button types are added, since before that the pane has no
        // button for this type.
        Node compareButton = dialog.getDialogPane().lookupButton(compareButtonType);
        Runnable refreshEnablement = () -> {
            Tab left = leftBox.getValue();
            Tab right = rightBox.getValue();
            boolean sameType = left != null && right != null
                    && viewModelOf.apply(left).getModelType() == viewModelOf.apply(right).getModelType();
            compareButton.setDisable(!sameType);
            statusLabel.setText(sameType ? "" : "Models must be of the same type.");
        };
        leftBox.valueProperty().addListener((observable, was, is) -> refreshEnablement.run());
        rightBox.valueProperty().addListener((observable, was, is) -> refreshEnablement.run());
        // Listeners fire only on later changes, so this first run is needed to check the defaults.
        // Without it, null or mismatched defaults would leave Compare enabled.
        refreshEnablement.run();

        dialog.setResultConverter(buttonType -> buttonType == compareButtonType
                ? new Selection(leftBox.getValue(), rightBox.getValue())
                : null);
        return dialog.showAndWait();
    }

    private static StringConverter<Tab> tabTitleConverter() {
        return new StringConverter<Tab>() {
            // A null tab, for example a null default, shows as empty text instead of failing.
            @Override public String toString(Tab tab) { return tab == null ? "" : tab.getText(); }
            // Nothing here makes the boxes editable, so typed text is never converted back to a
            // tab.
            @Override public Tab fromString(String string) { throw new UnsupportedOperationException(); }
        };
    }
}
