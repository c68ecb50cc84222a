package statemachine.gui.view;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.WeakChangeListener;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.Button;
import javafx.scene.layout.VBox;

import statemachine.gui.viewmodel.ViewModel;
import statemachine.gui.viewmodel.ViewTransition;
import statemachine.model.elements.action.InputAction;
import statemachine.model.elements.action.OutputAction;
import statemachine.model.elements.location.GraphLocation;
import statemachine.model.elements.transition.DiGraphTransition;

/**
 * Possible-edges panel: one button per enabled transition that has an
 * input or output action.
 *
 * <p>Built from the current view model.</p>
 */
public final class PossibleEdgesPanel {

    /** Style for an enabled-transition button while its transition is highlighted. */
    private static final String ENABLED_TRANSITION_HIGHLIGHT_STYLE =
            "-fx-background-color: #43a047; -fx-text-fill: white; -fx-font-weight: bold;";

    private PossibleEdgesPanel() {
        // Utility class
    }

    /**
     * Builds the possible-edges panel for the given view model.
     *
     * @param viewModel        the view model backing the displayed transitions
     * @param onStepTransition invoked when a possible-edge button is clicked
     * @return the possible-edges panel node
     */
    public static VBox build(ViewModel viewModel, Consumer<ViewTransition> onStepTransition) {
        VBox panel = new VBox(5.0);
        panel.setPadding(new Insets(10.0));

        // Buttons appear in canonical order, so the list does not depend on the view model's
        // transition order.
        for (ViewTransition viewTransition : canonicallySortedEnabledTransitions(viewModel)) {
            Optional<InputAction> input = viewModel.getInputActionFor(viewTransition);
            Optional<OutputAction> output = viewModel.getOutputActionFor(viewTransition);
            // Transitions with neither an input nor an output action get no button.
            if (!input.isPresent() && !output.isPresent()) {
                continue;
            }

            Button button = new Button(describe(viewModel, viewTransition));
            // Mnemonic parsing is off so underscores in location ids or labels are shown literally
            // instead of marking a keyboard shortcut.
            button.setMnemonicParsing(false);
            // A maximum width of MAX_VALUE lets each button stretch to the panel's width, with its
            // text left-aligned.
            button.setMaxWidth(Double.MAX_VALUE);
            button.setAlignment(Pos.CENTER_LEFT);
            button.setOnAction(event -> onStepTransition.accept(viewTransition));
            wireTransitionHighlighting(button, viewTransition);
            panel.getChildren().add(button);
        }
        return panel;
    }

    /**
     * Returns the enabled transitions ordered canonically (by
     * {@link DiGraphTransition}'s canonical comparator), so the buttons are
     * listed deterministically. The comparator is taken for the source of the
     * first enabled transition and used to order them all.
     *
     * @param viewModel the view model
     * @return the enabled transitions in canonical order
     */
    private static List<ViewTransition> canonicallySortedEnabledTransitions(ViewModel viewModel) {
        List<ViewTransition> enabledTransitions = new ArrayList<>();
        for (ViewTransition viewTransition : viewModel.getViewTransitions()) {
            // Enablement is read once at build time; the panel must be rebuilt when it changes.
            if (viewTransition.enabledProperty().get()) {
                enabledTransitions.add(viewTransition);
            }
        }
        // Returning early here is required: index 0 below supplies both the source location and
        // the comparator.
        if (enabledTransitions.isEmpty()) {
            return enabledTransitions;
        }
        GraphLocation currentLocation = enabledTransitions.get(0).getTransition().getSource();
        Comparator<DiGraphTransition> canonicalComparator =
                enabledTransitions.get(0).getTransition().getCanonicalComparator(currentLocation);
        // ViewTransitions are ordered by their underlying DiGraphTransitions, all with the
        // comparator obtained for the first one's source.
        enabledTransitions.sort(Comparator.comparing(ViewTransition::getTransition, canonicalComparator));
        return enabledTransitions;
    }

    /**
     * Describes an enabled transition for its possible-edges button as
     * {@code source → destination: label}, where the label is the model-specific
     * string from {@link ViewLabelFormatter}; the label is omitted when null.
     *
     * @param viewModel      the view model (supplies the model type for labelling)
     * @param viewTransition the transition being described
     */
    private static String describe(ViewModel viewModel, ViewTransition viewTransition) {
        DiGraphTransition transition = viewTransition.getTransition();
        String label = ViewLabelFormatter.format(viewModel.getModelType(), transition);
        String arrow = transition.getSource().getId() + " \u2192 " + transition.getDestination().getId();
        // With a null label only the arrow remains, e.g. "q0 → q1".
        return label == null ? arrow : arrow + ": " + label;
    }

    /**
     * Wires the two-way highlighting between a possible-edge button and
     * its transition: the transition is highlighted while the mouse is over
     * the button, and the button is styled whenever the transition's
     * highlighted state becomes true, whatever set it.
     *
     * <p>The listener on the transition is held weakly so the transition does
     * not keep the button alive; it is also stored on the button's properties
     * so it remains strongly reachable for as long as the button lives.</p>
     *
     * @param button         the possible-edge button
     * @param viewTransition the transition the button represents
     */
    private static void wireTransitionHighlighting(Button button, ViewTransition viewTransition) {
        // Entering and leaving set the flag unconditionally, so leaving the button clears a
        // highlight even if something else had set it.
        button.setOnMouseEntered(event -> viewTransition.highlightedProperty().set(true));
        button.setOnMouseExited(event -> viewTransition.highlightedProperty().set(false));

        // Setting the style to "" removes every inline style on the button, not just the
        // highlight.
        ChangeListener<Boolean> highlightListener = (observable, wasHighlighted, isHighlighted) ->
                button.setStyle(isHighlighted
                        ? ENABLED_TRANSITION_HIGHLIGHT_STYLE
                        : "");
        // The weak wrapper keeps the transition's property from holding this button in memory.
        viewTransition.highlightedProperty().addListener(
                new WeakChangeListener<>(highlightListener));
        // This strong reference ties the listener's lifetime to the button; without it the lambda
        // could be collected and highlighting would silently stop.
        button.getProperties().put("highlightListener", highlightListener);
    }

}
