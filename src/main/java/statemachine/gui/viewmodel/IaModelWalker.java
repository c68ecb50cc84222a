/*
 * Adapts an IA walk engine to the GUI's ModelWalker calls, so the viewer can step inputs and
 * outputs, jump to a named destination, reset, and compare two models. The constructor picks one
 * of two engines and stores it in walker, and the deterministic flag records which one. Every
 * engine-specific call casts walker according to that flag. Stepping to a destination first asks
 * the model for the transitions that leave the current location on the action, then takes the one
 * whose destination id matches.
 */
package statemachine.gui.viewmodel;

import com.google.common.collect.ImmutableSet;

import java.util.Optional;
import java.util.Random;

import statemachine.model.elements.action.InputAction;
import statemachine.model.elements.action.OutputAction;
import statemachine.model.elements.location.LocationState;
import statemachine.model.elements.transition.InputTransition;
import statemachine.model.elements.transition.OutputTransition;
import statemachine.model.fsm.ia.IaDetModel;
import statemachine.model.fsm.ia.IaNonDetModel;
import statemachine.model.fsm.ia.util.Compare;
import statemachine.model.fsm.ia.util.TraceDiff;
import statemachine.model.fsm.ia.walker.IaBaseWalker;
import statemachine.model.fsm.ia.walker.IaDetWalker;
import statemachine.model.fsm.ia.walker.IaNonDetRandomWalker;

/** {@link ModelWalker} adapter over an Input-Output Automaton (IA).
 * A deterministic model is walked with the deterministic engine; a
 * non-deterministic model is walked with the transition-picking random walker.
 * Inputs and outputs are walked separately, the outputs through the
 * output-bearing methods. */
final class IaModelWalker implements ModelWalker {

    /**
     * Either an IaDetWalker or an IaNonDetRandomWalker; every cast below relies on it agreeing
     * with deterministic.
     */
    private final IaBaseWalker<?> walker;
    /**
     * True only when the IaDetModel constructor built walker; both fields are final, so the engine
     * kind never changes after construction.
     */
    private final boolean deterministic;

    /** Walks a computed deterministic IA model, with the deterministic engine. */
    IaModelWalker(IaDetModel model) {
        this.walker = new IaDetWalker(model);
        this.deterministic = true;
    }

    /** Walks a non-deterministic IA model, picking among the available
     * transitions with {@code random}. */
    IaModelWalker(IaNonDetModel model, Random random) {
        this.walker = new IaNonDetRandomWalker(model, random);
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
                ? ((IaDetWalker) walker).checkInputPossible(input)
                : ((IaNonDetRandomWalker) walker).checkInputPossible(input);
    }

    @Override
    public Optional<OutputAction> stepInput(InputAction input) {
        if (deterministic) {
            ((IaDetWalker) walker).stepInput(input);
        } else {
            ((IaNonDetRandomWalker) walker).stepInput(input);
        }
        // Always empty, because an input step here yields no output; IA outputs are walked on
        // their own through stepOutput.
        return Optional.empty();
    }

    @Override
    public Optional<OutputAction> stepTransitionInput(InputAction input, String destinationLocationId) {
        // The candidates are the transitions from the current location on this input, and the
        // destination id picks one, so the caller names which target is taken.
        InputTransition transition = findInputTransition(
                walker.getModel().getModelInputTransitions(walker.getLocation(), input),
                destinationLocationId);
        if (deterministic) {
            ((IaDetWalker) walker).stepTransition(transition);
        } else {
            ((IaNonDetRandomWalker) walker).stepTransition(transition);
        }
        return Optional.empty();
    }

    @Override
    public void resetState() {
        walker.resetState();
    }

    @Override
    public void setStartLocation(String locationId) {
        // An unknown id throws IllegalArgumentException inside resolveLocation, before the
        // engine's start location is changed.
        walker.setStartLocation(resolveLocation(walker.getModel().getLocations(), locationId));
    }

    /**
     * Linear scan that returns the first location with an equal id: for locations s0, s1, s2 and
     * id s2, it misses twice and returns s2, while id s9 falls through to the exception.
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
    public ImmutableSet<OutputAction> getOutputAlphabet() {
        return walker.getModel().getOutputAlphabet();
    }

    @Override
    public boolean checkOutputPossible(OutputAction output) {
        return deterministic
                ? ((IaDetWalker) walker).checkOutputPossible(output)
                : ((IaNonDetRandomWalker) walker).checkOutputPossible(output);
    }

    @Override
    public void stepOutput(OutputAction output) {
        if (deterministic) {
            ((IaDetWalker) walker).stepOutput(output);
        } else {
            ((IaNonDetRandomWalker) walker).stepOutput(output);
        }
    }

    @Override
    public void stepTransitionOutput(OutputAction output, String destinationLocationId) {
        // Same lookup as stepTransitionInput, but over the output transitions from the current
        // location.
        OutputTransition transition = findOutputTransition(
                walker.getModel().getModelOutputTransitions(walker.getLocation(), output),
                destinationLocationId);
        if (deterministic) {
            ((IaDetWalker) walker).stepTransition(transition);
        } else {
            ((IaNonDetRandomWalker) walker).stepTransition(transition);
        }
    }

    /**
     * If several candidates share the destination, the first in the set's iteration order wins. An
     * empty candidate set, which occurs when no transition on the action leaves the current
     * location, always throws.
     */
    private static InputTransition findInputTransition(ImmutableSet<InputTransition> candidates, String destinationLocationId) {
        for (InputTransition candidate : candidates) {
            if (candidate.getDestination().getId().equals(destinationLocationId)) {
                return candidate;
            }
        }
        throw new IllegalArgumentException(
                "no transition to '" + destinationLocationId + "' among the candidates");
    }

    private static OutputTransition findOutputTransition(ImmutableSet<OutputTransition> candidates, String destinationLocationId) {
        for (OutputTransition candidate : candidates) {
            if (candidate.getDestination().getId().equals(destinationLocationId)) {
                return candidate;
            }
        }
        throw new IllegalArgumentException(
                "no transition to '" + destinationLocationId + "' among the candidates");
    }

    @Override
    public ModelDiff compareTo(ModelWalker other) {
        // A walker of another model kind fails this cast with ClassCastException before any other
        // check.
        IaModelWalker otherWalker = (IaModelWalker) other;
        if (!deterministic || !otherWalker.deterministic) {
            throw new UnsupportedOperationException(
                    "Compare requires both models to be computed input- and output-deterministic");
        }
        IaDetModel model1 = (IaDetModel) walker.getModel();
        IaDetModel model2 = (IaDetModel) otherWalker.walker.getModel();
        // The first model's input and output alphabets are the only alphabets passed to Compare.
        TraceDiff diff = Compare.compare(model1, model2, model1.getInputAlphabet(), model1.getOutputAlphabet());
        // A null diff is mapped to an equal result; otherwise the shared actions and the
        // separating action are copied into the ModelDiff.
        if (diff == null) {
            return ModelDiff.equal();
        }
        return ModelDiff.diverging(diff.actionsSimular, diff.discriminatingAction);
    }
}
