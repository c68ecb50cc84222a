package statemachine.gui.view;

import java.util.List;
import java.util.function.Consumer;

import javafx.beans.property.BooleanProperty;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.layout.VBox;

import statemachine.gui.viewmodel.ViewModel;
import statemachine.gui.viewmodel.ViewTransition;
import statemachine.model.conversion.serialization.ModelType;
import statemachine.model.elements.action.InputAction;
import statemachine.model.elements.action.OutputAction;

/**
 * Actions panel: one button per action of the current model's walker, the
 * inputs first, then (IA only) the outputs, each stepping the simulation
 * when clicked.
 *
 * <p>Built from the current view model; the panel is rebuilt after every
 * step. Disabled actions are hidden or shown disabled, as the panel's own
 * "Hide disabled actions" check box says.</p>
 */
public final class ActionsPanel {

    private ActionsPanel() {
        // Utility class
    }

    /**
     * Builds the actions panel for the given view model.
     *
     * @param viewModel           the view model whose actions are listed
     * @param onStepInput         invoked when an input button is clicked
     * @param onStepOutput        invoked when an output button is clicked
     * @param hideDisabledActions whether disabled actions are hidden (true) or shown disabled (false)
     * @return the actions panel node
     */
    public static Node build(ViewModel viewModel, Consumer<InputAction> onStepInput,
            Consumer<OutputAction> onStepOutput, BooleanProperty hideDisabledActions) {
        VBox panel = new VBox(5.0);
        panel.setPadding(new Insets(10.0));
        CheckBox hideDisabled = new CheckBox("Hide disabled actions");
        // The bidirectional binding is held weakly by the shared flag, so rebuilt panels do not
        // pile up on it; the listener belongs to this panel's own check box.
        hideDisabled.selectedProperty().bindBidirectional(hideDisabledActions);
        hideDisabled.selectedProperty().addListener((observable, wasHidden, hide) ->
                fill(panel, hideDisabled, viewModel, onStepInput, onStepOutput, hide));
        fill(panel, hideDisabled, viewModel, onStepInput, onStepOutput, hideDisabled.isSelected());
        return panel;
    }

    /**
     * Replaces the panel's content with the check box and one button per
     * action, or a placeholder when the model offers none (no walker, or the
     * simulation is stopped for editing).
     */
    private static void fill(VBox panel, CheckBox hideDisabled, ViewModel viewModel,
            Consumer<InputAction> onStepInput, Consumer<OutputAction> onStepOutput, boolean hide) {
        panel.getChildren().setAll(hideDisabled);
        boolean ia = viewModel.getModelType() == ModelType.IA;
        for (InputAction input : viewModel.getInputAlphabet()) {
            boolean enabled = viewModel.checkInputPossible(input);
            if (enabled || !hide) {
                panel.getChildren().add(actionButton((ia ? "?" : "") + input.getName(), enabled,
                        () -> onStepInput.accept(input), viewModel, viewModel.findEnabledTransitions(input)));
            }
        }
        for (OutputAction output : viewModel.getOutputAlphabet()) {
            boolean enabled = viewModel.checkOutputPossible(output);
            if (enabled || !hide) {
                panel.getChildren().add(actionButton("!" + output.getName(), enabled,
                        () -> onStepOutput.accept(output), viewModel, viewModel.findEnabledOutputTransitions(output)));
            }
        }
        if (panel.getChildren().size() == 1) {
            Label placeholder = new Label(viewModel.getInputAlphabet().isEmpty() && viewModel.getOutputAlphabet().isEmpty()
                    ? "No actions: the simulation is not running (edit mode, or no validated or linked model)."
                    : "No enabled actions in the current location.");
            placeholder.setStyle("-fx-text-fill: gray;");
            placeholder.setWrapText(true);
            panel.getChildren().add(placeholder);
        }
    }

    /**
     * A full-width action button; hovering it highlights the transitions
     * the action would take from the current location.
     */
    private static Button actionButton(String text, boolean enabled, Runnable onStep, ViewModel viewModel,
            List<ViewTransition> transitions) {
        // Graph edges without a label give an input with an empty name.
        Button button = new Button(text.isEmpty() ? "(unlabelled)" : text);
        // Mnemonic parsing is off so underscores in action names are shown literally.
        button.setMnemonicParsing(false);
        button.setMaxWidth(Double.MAX_VALUE);
        button.setAlignment(Pos.CENTER_LEFT);
        // Disabled actions would make stepInput/stepOutput throw, so their buttons cannot be clicked.
        button.setDisable(!enabled);
        button.setOnAction(event -> onStep.run());
        button.setOnMouseEntered(event -> transitions.forEach(t -> t.highlightedProperty().set(true)));
        button.setOnMouseExited(event -> viewModel.clearTransitionHighlights());
        return button;
    }
}
