package statemachine.gui.viewmodel;

import com.google.common.collect.ImmutableSet;

import java.util.Optional;

import statemachine.model.elements.action.InputAction;
import statemachine.model.elements.action.OutputAction;

/** Uniform walk interface over the computed models: the GUI never touches a
 * computed model directly. */
interface ModelWalker {

    String getCurrentLocationId();

    ImmutableSet<InputAction> getInputAlphabet();

    /** Whether {@code input} is possible in the current location. */
    boolean checkInputPossible(InputAction input);

    /** Walks the input; returns the produced output where the model kind has
     * one, otherwise {@link Optional#empty()}. */
    Optional<OutputAction> stepInput(InputAction input);

    /** Walks the input like {@link #stepInput(InputAction)}, but only over
     * transitions with the given destination location. Throws if no transition
     * with that destination exists on the input. */
    Optional<OutputAction> stepTransitionInput(InputAction input, String destinationLocationId);

    /** Whether {@code output} is possible in the current location (IA only). */
    default boolean checkOutputPossible(OutputAction output) {
        // Kinds without outputs report every output as impossible, so a caller may ask any walker
        // before stepping.
        return false;
    }

    /** Walks the output (IA only). */
    default void stepOutput(OutputAction output) {
        // The IA adapter overrides the output methods. The LTS and Mealy adapters inherit these
        // defaults, and their output steps throw.
        throw new UnsupportedOperationException();
    }

    /** Walks the output like {@link #stepOutput(OutputAction)}, but only over
     * transitions with the given destination location (IA only). */
    default void stepTransitionOutput(OutputAction output, String destinationLocationId) {
        throw new UnsupportedOperationException();
    }

    void resetState();

    /**
     * The shown implementations throw IllegalArgumentException when no location has this id.
     */
    void setStartLocation(String locationId);

    /** Compares this walker's model with {@code other}'s; {@code other} must be
     * of the same model kind. */
    ModelDiff compareTo(ModelWalker other);

    /** The output alphabet, or an empty set for model kinds without walkable
     * outputs. */
    default ImmutableSet<OutputAction> getOutputAlphabet() {
        // The IA adapter returns its model's output alphabet. The LTS and Mealy adapters keep this
        // empty set.
        return ImmutableSet.of();
    }
}
