package statemachine.gui.viewmodel;

import com.google.common.collect.ImmutableSet;

import java.util.Optional;
import java.util.Random;

import statemachine.model.elements.action.InputAction;
import statemachine.model.elements.action.OutputAction;
import statemachine.model.elements.location.MooreLocationState;
import statemachine.model.elements.transition.InputMooreTransition;
import statemachine.model.fsm.fa.DfaModel;
import statemachine.model.fsm.fa.NfaModel;
import statemachine.model.fsm.fa.util.Compare;
import statemachine.model.fsm.fa.util.TraceDiff;
import statemachine.model.fsm.fa.walker.FaBaseWalker;
import statemachine.model.fsm.fa.walker.FaDetWalker;
import statemachine.model.fsm.fa.walker.FaNonDetRandomWalker;

/**
 * {@link ModelWalker} over a finite-automaton model, built on an
 * {@link FaBaseWalker}. The concrete walker is selected by the recognizer
 * kind:
 *
 * <ul>
 * <li><b>DFA</b>: {@link FaDetWalker}, which resolves every step
 *     deterministically.</li>
 * <li><b>NFA</b>: {@link FaNonDetRandomWalker}, which chooses a random outgoing
 *     transition on ties.</li>
 * </ul>
 *
 * <p>
 * Comparison is only defined for pairs of deterministic models; otherwise
 * {@link UnsupportedOperationException} is thrown.
 */
final class FaModelWalker implements ModelWalker {

    /**
     * The wildcard type forces casts. The deterministic flag, set only by the constructors,
     * decides which cast is valid.
     */
    private final FaBaseWalker<?> walker;
    /**
     * Whether the walker resolves every step deterministically (DFA) or not
     * (NFA with random tie-breaking).
     */
    private final boolean deterministic;

    FaModelWalker(DfaModel model) {
        this.walker = new FaDetWalker(model);
        this.deterministic = true;
    }

    FaModelWalker(NfaModel model, Random random) {
        this.walker = new FaNonDetRandomWalker(model, random);
        this.deterministic = false;
    }

    @Override
    public String getCurrentLocationId() {
        return walker.getLocation().getId();
    }

    @Override
    public ImmutableSet<InputAction> getInputAlphabet() {
        return walker.getModel().getInputAlphabet();
    }

    @Override
    public boolean checkInputPossible(InputAction input) {
        // The cast must match the walker that the constructor created.
        return deterministic ? ((FaDetWalker) walker).checkInputPossible(input)
                             : ((FaNonDetRandomWalker) walker).checkInputPossible(input);
    }

    @Override
    public Optional<OutputAction> stepInput(InputAction input) {
        return deterministic ? ((FaDetWalker) walker).stepInput(input)
                             : ((FaNonDetRandomWalker) walker).stepInput(input);
    }

    @Override
    public Optional<OutputAction> stepTransitionInput(InputAction input, String destinationLocationId) {
        // Candidates come from the model for the current location and input, not from a
        // walker-side choice.
        var candidates = walker.getModel().getModelTransitions(walker.getLocation(), input);
        var transition = findTransition(candidates, destinationLocationId);
        var output = deterministic ? ((FaDetWalker) walker).stepTransition(transition)
                                   : ((FaNonDetRandomWalker) walker).stepTransition(transition);
        // Optional.of requires stepTransition to return a non-null output.
        return Optional.of(output);
    }

    /** Picks, among {@code candidates}, the transition pointing at
     * {@code destinationLocationId}. */
    private static InputMooreTransition findTransition(
            ImmutableSet<InputMooreTransition> candidates, String destinationLocationId) {
        for (var candidate : candidates) {
            if (candidate.getDestination().getId().equals(destinationLocationId)) {
                return candidate;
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
        walker.setStartLocation(resolveLocation(walker.getModel().getLocations(), locationId));
    }

    private static MooreLocationState resolveLocation(
            ImmutableSet<MooreLocationState> locations, String locationId) {
        for (var location : locations) {
            if (location.getId().equals(locationId)) return location;
        }
        throw new IllegalArgumentException("no such location: " + locationId);
    }

    @Override
    public ModelDiff compareTo(ModelWalker other) {
        // other must also be an FaModelWalker. Otherwise this throws ClassCastException.
        var otherWalker = (FaModelWalker) other;
        if (!deterministic || !otherWalker.deterministic) {
            throw new UnsupportedOperationException(
                    "Compare requires both models to be computed input-deterministic");
        }
        var lhs = ((FaDetWalker) walker).getModel();
        var rhs = ((FaDetWalker) otherWalker.walker).getModel();
        // Only the left model's input alphabet is used to drive the comparison.
        TraceDiff diff = Compare.compare(lhs, rhs, lhs.getInputAlphabet());
        // A null diff means no difference was found.
        if (diff == null) return ModelDiff.equal();
        if (diff.discriminatingInput != null) {
            // inputsSimular is the whole trace leading to divergence
            return ModelDiff.diverging(diff.inputsSimular, diff.discriminatingInput);
        }
        // Without an explicit discriminating input, the last input of the trace
        // is taken as the discriminating one and the rest as the common prefix
        if (diff.inputsSimular.isEmpty()) {
            // With an empty trace there is neither a prefix nor a discriminating input.
            return ModelDiff.diverging(diff.inputsSimular, null);
        }
        // For example, a trace [a, b, c] with no explicit discriminating input gives prefix [a, b]
        // and discriminating input c.
        var lastIndex = diff.inputsSimular.size() - 1;
        var discriminatingInput = diff.inputsSimular.get(lastIndex);
        // subList is a view backed by the diff's list, not a copy.
        return ModelDiff.diverging(diff.inputsSimular.subList(0, lastIndex), discriminatingInput);
    }

}
