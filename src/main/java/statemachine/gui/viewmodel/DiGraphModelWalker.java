package statemachine.gui.viewmodel;

import com.google.common.collect.ImmutableSet;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Random;
import java.util.Set;

import statemachine.model.elements.action.InputAction;
import statemachine.model.elements.action.OutputAction;
import statemachine.model.elements.location.GraphLocation;
import statemachine.model.elements.transition.DiGraphTransition;
import statemachine.model.graphs.digraph.DiGraphModelInterface;
import statemachine.model.graphs.digraph.walker.DiGraphBaseWalker;

/**
 * {@link ModelWalker} over a {@link DiGraphModelInterface}, built on a
 * {@link DiGraphBaseWalker}.
 *
 * <p>
 * In unmodeled DiGraphs, input actions are represented as transition
 * labels. Therefore, {@link #getInputAlphabet()} returns the set of
 * all distinct transition labels in the model, lifted into {@link InputAction}.
 *
 * <p>
 * Transition labels may not be unique in DiGraphs, so several transitions may
 * share the same label. In that case {@link #stepInput} chooses between them
 * randomly; {@link #stepTransitionInput} permits to disambiguate by
 * target location.
 *
 * <p>
 * Since DiGraphs have no intrinsic model semantic (unlike FAs, which are
 * recognizers), comparison is not supported.
 *
 * @see #stepInput
 */
final class DiGraphModelWalker implements ModelWalker {

    private final DiGraphBaseWalker<DiGraphModelInterface> walker;
    /**
     * Tie-breaks a step when several transitions share the same label.
     */
    private final Random random;

    /**
     * The random source is used only to break ties in stepInput. A seeded Random makes those
     * choices repeatable.
     */
    DiGraphModelWalker(DiGraphModelInterface model, GraphLocation startLocation, Random random) {
        this.walker = new DiGraphBaseWalker<>(model, startLocation);
        this.random = random;
    }

    @Override
    public String getCurrentLocationId() {
        return walker.getLocation().getId();
    }

    /**
     * @return every distinct transition label in the loaded model, lifted into
     *         {@link InputAction}
     */
    @Override
    public ImmutableSet<InputAction> getInputAlphabet() {
        var builder = ImmutableSet.<InputAction>builder();
        // Distinct by label string. For example, transitions labelled "a", "a" and one unlabelled
        // give the inputs "a" and "".
        Set<String> seenLabels = new HashSet<>();
        for (var transition : walker.getModel().getModelTransitions()) {
            var label = label(transition);
            if (seenLabels.add(label)) {
                builder.add(new InputAction(label));
            }
        }
        return builder.build();
    }

    @Override
    public boolean checkInputPossible(InputAction input) {
        // Unlabelled transitions match only an input with an empty name.
        return !candidatesFor(input.getName()).isEmpty();
    }

    /**
     * Step on {@code input}, choosing one of the matching transitions randomly.
     * Returns empty, it being unmodeled.
     */
    @Override
    public Optional<OutputAction> stepInput(InputAction input) {
        var candidates = candidatesFor(input.getName());
        if (candidates.isEmpty()) {
            // The input must be enabled at the current location. Otherwise this throws instead of
            // staying put.
            throw new IllegalArgumentException("input '" + input
                    + "' is not enabled at location '" + getCurrentLocationId() + "'");
        }
        // Uniform choice among the candidates. A single candidate is always the one taken.
        walker.step(candidates.get(random.nextInt(candidates.size())));
        return Optional.empty();  // unmodeled: no semantics on the step
    }

    /**
     * Step on {@code input} toward {@code destinationLocationId},
     * disambiguating among transitions that share the label.
     */
    @Override
    public Optional<OutputAction> stepTransitionInput(InputAction input, String destinationLocationId) {
        // Throws IllegalArgumentException when no enabled transition with this label reaches the
        // destination.
        walker.step(findTransition(input.getName(), destinationLocationId));
        return Optional.empty();  // unmodeled: no semantics on the step
    }

    /** Transitions exiting the current location whose label matches {@code label}. */
    private List<DiGraphTransition> candidatesFor(String label) {
        List<DiGraphTransition> out = new ArrayList<>();
        for (var transition : walker.getEnabledTransitions()) {
            if (label.equals(label(transition))) out.add(transition);
        }
        return out;
    }

    /** Transition label, defaulting to the empty string when there is no label. */
    private static String label(DiGraphTransition transition) {
        var label = transition.getAttributes().get("label");
        return label == null ? "" : label;
    }

    /**
     * The enabled transition with the given {@code label} that
     * ends at {@code destinationLocationId}.
     */
    private DiGraphTransition findTransition(String label, String destinationLocationId) {
        for (var transition : candidatesFor(label)) {
            // If several transitions share both the label and the destination, the first one in
            // iteration order is used.
            if (transition.getDestination().getId().equals(destinationLocationId)) {
                return transition;
            }
        }
        throw new IllegalArgumentException("no transition to '" + destinationLocationId
                + "' among the candidates");
    }

    @Override
    public void resetState() {
        walker.resetState();
    }

    @Override
    public void setStartLocation(String locationId) {
        // An unknown ID throws IllegalArgumentException, and the start location is left unchanged.
        walker.setStartLocation(resolveLocation(locationId));
    }

    private GraphLocation resolveLocation(String locationId) {
        for (var location : walker.getModel().getLocations()) {
            if (location.getId().equals(locationId)) return location;
        }
        throw new IllegalArgumentException("no such location: " + locationId);
    }

    /** Comparison is meaningless for an unmodeled DiGraph and
     * {@link UnsupportedOperationException} is thrown when requested. */
    @Override
    public ModelDiff compareTo(ModelWalker other) {
        throw new UnsupportedOperationException("Compare is not supported for DiGraph models");
    }

}
