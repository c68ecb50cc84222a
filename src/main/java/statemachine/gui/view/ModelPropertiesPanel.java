package statemachine.gui.view;

import java.util.Set;
import java.util.function.BiConsumer;

import javafx.geometry.Insets;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.VBox;

import statemachine.gui.viewmodel.ModelAnalysis;
import statemachine.gui.viewmodel.ModelProperty;
import statemachine.gui.viewmodel.ModelSpecification;
import statemachine.model.conversion.serialization.ModelType;

/**
 * Model Properties panel: a grid with a checkbox per declared
 * property and a label showing whether the model satisfies that property.
 *
 * <p>Built from the current model type, the {@link ModelAnalysis result}
 * of the analysis, the {@link ModelSpecification} (holding the declared
 * properties), and a callback invoked when a declared-property checkbox is
 * toggled.</p>
 */
public final class ModelPropertiesPanel {

    /** Heading font styling for the panel and the grid column headers. */
    private static final String HEADER_STYLE = "-fx-font-weight: bold; -fx-font-size: 1.1em;";

    /** Style for the placeholder shown when no properties apply. */
    private static final String PLACEHOLDER_STYLE = "-fx-text-fill: gray;";

    /** Style for a green "Yes" (satisfied) result. */
    private static final String SATISFIED_STYLE = "-fx-text-fill: #2e7d32; -fx-font-weight: bold;";

    /** Style for a red "No" (violated) result. */
    private static final String NOT_SATISFIED_STYLE = "-fx-text-fill: #c62828; -fx-font-weight: bold;";

    private ModelPropertiesPanel() {
        // Utility class
    }

    /**
     * Builds the Model Properties panel for the current model type.
     *
     * @param modelType      the model type (determines which
     *                       properties are applicable)
     * @param analysis       the result of the analysis
     * @param specification  the model specification holding the declared
     *                       properties
     * @param onToggleDeclared callback invoked with the property and its new
     *                       declared state when a checkbox is toggled
     * @return the properties panel node
     */
    public static VBox build(ModelType modelType, ModelAnalysis analysis, ModelSpecification specification,
            BiConsumer<ModelProperty, Boolean> onToggleDeclared) {
        VBox panel = new VBox(8.0);
        panel.setPadding(new Insets(10.0));

        Label header = new Label("Model Properties");
        header.setStyle(HEADER_STYLE);
        panel.getChildren().add(header);

        // Only properties applicable to the model type get a row. When none apply, a placeholder
        // replaces the grid and the panel returns early.
        Set<ModelProperty> applicable = ModelProperty.applicableTo(modelType);
        if (applicable.isEmpty()) {
            Label placeholder = new Label("No applicable properties for this model type.");
            placeholder.setStyle(PLACEHOLDER_STYLE);
            panel.getChildren().add(placeholder);
            return panel;
        }

        GridPane grid = new GridPane();
        grid.setHgap(12.0);
        grid.setVgap(6.0);

        Label propertyHeader = new Label("Property");
        propertyHeader.setStyle(HEADER_STYLE);
        Label declaredHeader = new Label("Declared");
        declaredHeader.setStyle(HEADER_STYLE);
        Label computedHeader = new Label("Computed");
        computedHeader.setStyle(HEADER_STYLE);
        // Row 0 holds the column headers, so property rows start at index 1.
        grid.addRow(0, propertyHeader, declaredHeader, computedHeader);

        int row = 1;
        // Rows follow the iteration order of the set returned by applicableTo.
        for (ModelProperty property : applicable) {
            Label nameLabel = new Label(property.displayName());

            CheckBox declaredBox = new CheckBox();
            // The checkbox starts from the specification's declared state. Toggling only reports
            // the new state through the callback; nothing here writes back to the specification.
            declaredBox.setSelected(specification.isDeclared(property));
            // The action handler fires on user interaction, not on the setSelected call above, so
            // building the panel never invokes the callback.
            declaredBox.setOnAction(event ->
                    onToggleDeclared.accept(property, declaredBox.isSelected()));

            // The Computed column is a snapshot of the given analysis and does not update; the
            // panel must be rebuilt to show a new analysis.
            boolean satisfied = analysis.isSatisfied(property);
            Label computedLabel = new Label(satisfied ? "Yes" : "No");
            computedLabel.setStyle(satisfied ? SATISFIED_STYLE : NOT_SATISFIED_STYLE);

            grid.addRow(row, nameLabel, declaredBox, computedLabel);
            row++;
        }
        panel.getChildren().add(grid);

        return panel;
    }

}
