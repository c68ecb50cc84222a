/*
 * Adapts a Mealy walk engine to the GUI's ModelWalker calls, where each input step returns the
 * output the engine reports. The constructor fixes the engine type and records it in
 * deterministic, which decides the cast used for checks, steps and comparison. Stepping to a named
 * destination collects the transitions from the current location on the input, then takes the
 * first one whose destination id matches. The output-side methods keep the interface defaults.
 */
package statemachine.gui.viewmodel;

import com.google.common.collect.ImmutableSet;

import java.util.Optional;
import java.util.Random;

import statemachine.model.elements.action.InputAction;
import statemachine.model.elements.action.OutputAction;
import statemachine.model.elements.location.LocationState;
import statemachine.model.elements.transition.MealyTransition;
import statemachine.model.fsm.mealy.MealyDetModel;
import statemachine.model.fsm.mealy.MealyNonDetModel;
import statemachine.model.fsm.mealy.util.Compare;
import statemachine.model.fsm.mealy.util.TraceDiff;
import statemachine.model.fsm.mealy.walker.MealyBaseWalker;
import statemachine.model.fsm.mealy.walker.MealyDetWalker;
import statemachine.model.fsm.mealy.walker.MealyNonDetRandomWalker;

/** {@link ModelWalker} adapter over a dual-alphabet Mealy machine (input ->
 * output). A deterministic model is walked with the deterministic engine; a
 * non-deterministic model is walked with the transition-picking random walker. */
final class MealyModelWalker implements ModelWalker {

    /**
     * Either a MealyDetWalker or a MealyNonDetRandomWalker, always matching deterministic.
     */
    private final MealyBaseWalker<?> walker;
    /**
     * True only for the MealyDetModel constructor; compareTo needs it on both sides.
     */
    private final boolean deterministic;

    /** Walks a computed deterministic Mealy model, with the deterministic engine. */
    MealyModelWalker(MealyDetModel model) {
        this.walker = new MealyDetWalker(model);
        this.deterministic = true;
    }

    /** Walks a non-deterministic Mealy model, picking among the available
     * transitions with {@code random}. */
    MealyModelWalker(MealyNonDetModel model, Random random) {
        this.walker = new MealyNonDetRandomWalker(model, random);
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
        return deterministic
                ? ((MealyDetWalker) walker).checkInputPossible(input)
                : ((MealyNonDetRandomWalker) walker).checkInputPossible(input);
    }

    @Override
    public Optional<OutputAction> stepInput(InputAction input) {
        // Passes the engine's Optional output through unchanged, unlike the IA and LTS adapters,
        // which always return empty.
        return deterministic
                ? ((MealyDetWalker) walker).stepInput(input)
                : ((MealyNonDetRandomWalker) walker).stepInput(input);
    }

    @Override
    public Optional<OutputAction> stepTransitionInput(InputAction input, String destinationLocationId) {
        // Candidates are the transitions from the current location on this input; the destination
        // id selects one or throws IllegalArgumentException.
        MealyTransition transition = findTransition(
                walker.getModel().getModelTransitions(walker.getLocation(), input),
                destinationLocationId);
        // Here the engine returns the output itself, not an Optional; Optional.of rejects null, so
        // a null output would surface as a NullPointerException.
        OutputAction output = deterministic
                ? ((MealyDetWalker) walker).stepTransition(transition)
                : ((MealyNonDetRandomWalker) walker).stepTransition(transition);
        return Optional.of(output);
    }

    /**
     * If several candidates share the destination, the first in iteration order wins; an empty
     * candidate set always throws.
     */
    private static MealyTransition findTransition(ImmutableSet<MealyTransition> candidates, String destinationLocationId) {
        for (MealyTransition candidate : candidates) {
            if (candidate.getDestination().getId().equals(destinationLocationId)) {
                return candidate;
            }
        }
        throw new IllegalArgumentException(
                "no transition to '" + destinationLocationId + "' among the candidates");
    }

    @Override
    public void resetState() {
        walker.resetState();
    }

    @Override
    public void setStartLocation(String locationId) {
        walker.setStartLocation(resolveLocation(walker.getModel().getLocations(), locationId));
    }

    /**
     * Returns the first location with an equal id, or throws IllegalArgumentException if none has
     * it.
     */
    private static LocationState resolveLocation(ImmutableSet<LocationState> locations, String locationId) {
        for (LocationState location : locations) {
            if (location.getId().equals(locationId)) {
                return location;
            }
        }
        throw new IllegalArgumentException("no such location: " + locationId);
    }

    @Override
    public ModelDiff compareTo(ModelWalker other) {
        // A walker of another model kind fails this cast with ClassCastException.
        MealyModelWalker otherWalker = (MealyModelWalker) other;
        if (!deterministic || !otherWalker.deterministic) {
            throw new UnsupportedOperationException(
                    "Compare requires both models to be computed input-deterministic");
        }
        MealyDetModel model1 = ((MealyDetWalker) walker).getModel();
        MealyDetModel model2 = ((MealyDetWalker) otherWalker.walker).getModel();
        // The first model's input alphabet is the only alphabet passed to Compare.
        TraceDiff diff = Compare.compare(model1, model2, model1.getInputAlphabet());
        // A null diff is mapped to an equal result; otherwise the shared inputs and the separating
        // input go into the ModelDiff.
        if (diff == null) {
            return ModelDiff.equal();
        }
        return ModelDiff.diverging(diff.inputsSimular, diff.discriminatingInput);
    }
}
