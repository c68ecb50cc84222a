/*
 * Adapts an LTS walk engine, which has a single flat alphabet of Action values, to the GUI's
 * ModelWalker input calls. Each incoming InputAction is rebuilt as an Action with the same name.
 * Actions going out, in the alphabet and in a compare result, are rebuilt as InputAction, so the
 * name is the only link between the two types. The deterministic flag chosen in the constructor
 * decides which engine type walker is cast to. No step ever returns an output, and the output-side
 * methods keep the interface defaults.
 */
package statemachine.gui.viewmodel;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import java.util.Optional;
import java.util.Random;

import statemachine.model.elements.action.Action;
import statemachine.model.elements.action.InputAction;
import statemachine.model.elements.action.OutputAction;
import statemachine.model.elements.location.LocationState;
import statemachine.model.elements.transition.ActionTransition;
import statemachine.model.fsm.lts.LtsDetModel;
import statemachine.model.fsm.lts.LtsNonDetModel;
import statemachine.model.fsm.lts.util.Compare;
import statemachine.model.fsm.lts.util.TraceDiff;
import statemachine.model.fsm.lts.walker.LtsBaseWalker;
import statemachine.model.fsm.lts.walker.LtsDetWalker;
import statemachine.model.fsm.lts.walker.LtsNonDetRandomWalker;

/** {@link ModelWalker} adapter over a Labeled Transition System (LTS).
 * Symmetric actions: a single flat action space, surfaced as input actions.
 * A deterministic model is walked with the deterministic engine. */
final class LtsModelWalker implements ModelWalker {

    /**
     * Either an LtsDetWalker or an LtsNonDetRandomWalker, always matching deterministic.
     */
    private final LtsBaseWalker<?> walker;
    private final boolean deterministic;

    /**
     * Walks a computed deterministic LTS with the deterministic engine; only this constructor sets
     * deterministic to true, which compareTo requires of both sides.
     */
    LtsModelWalker(LtsDetModel model) {
        this.walker = new LtsDetWalker(model);
        this.deterministic = true;
    }

    /** Walks a non-deterministic LTS, picking among the available transitions
     * with {@code random}. */
    LtsModelWalker(LtsNonDetModel model, Random random) {
        this.walker = new LtsNonDetRandomWalker(model, random);
        this.deterministic = false;
    }

    @Override
    public String getCurrentLocationId() {
        return walker.getLocation().getId();
    }

    @Override
    public ImmutableSet<InputAction> getInputAlphabet() {
        // Rebuilt on every call: each Action in the model's alphabet becomes a new InputAction
        // with the same name, so actions a and b yield inputs a and b in the alphabet's order.
        ImmutableSet.Builder<InputAction> builder = ImmutableSet.builder();
        for (Action action : walker.getModel().getAlphabet()) {
            builder.add(new InputAction(action.getName()));
        }
        return builder.build();
    }

    @Override
    public boolean checkInputPossible(InputAction input) {
        // LTS actions are symmetric: check availability in the single flat action space
        Action action = new Action(input.getName());
        return deterministic
                ? ((LtsDetWalker) walker).checkActionPossible(action)
                : ((LtsNonDetRandomWalker) walker).checkActionPossible(action);
    }

    @Override
    public Optional<OutputAction> stepInput(InputAction input) {
        // LTS actions are symmetric: an action is both an input and an output (no produced output)
        Action action = new Action(input.getName());
        if (deterministic) {
            ((LtsDetWalker) walker).stepAction(action);
        } else {
            ((LtsNonDetRandomWalker) walker).stepAction(action);
        }
        return Optional.empty();
    }

    @Override
    public Optional<OutputAction> stepTransitionInput(InputAction input, String destinationLocationId) {
        // LTS actions are symmetric: an action is both an input and an output (no produced output)
        Action action = new Action(input.getName());
        // Among the transitions on this action from the current location, takes the one whose
        // destination id matches; if none matches, IllegalArgumentException is thrown.
        ActionTransition transition = findTransition(
                walker.getModel().getModelTransitions(walker.getLocation(), action),
                destinationLocationId);
        if (deterministic) {
            ((LtsDetWalker) walker).stepTransition(transition);
        } else {
            ((LtsNonDetRandomWalker) walker).stepTransition(transition);
        }
        return Optional.empty();
    }

    /**
     * If several candidates share the destination, the first in iteration order wins; an empty
     * candidate set always throws.
     */
    private static ActionTransition findTransition(ImmutableSet<ActionTransition> candidates, String destinationLocationId) {
        for (ActionTransition candidate : candidates) {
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
        LtsModelWalker otherWalker = (LtsModelWalker) other;
        if (!deterministic || !otherWalker.deterministic) {
            throw new UnsupportedOperationException(
                    "Compare requires both models to be computed action-deterministic");
        }
        // These casts hold because the check above guarantees both walkers were built by the
        // LtsDetModel constructor.
        LtsDetModel model1 = ((LtsDetWalker) walker).getModel();
        LtsDetModel model2 = ((LtsDetWalker) otherWalker.walker).getModel();
        // The first model's alphabet is the only one passed to Compare.
        TraceDiff diff = Compare.compare(model1, model2, model1.getAlphabet());
        // A null diff is mapped to an equal result.
        if (diff == null) {
            return ModelDiff.equal();
        }
        // LTS actions are symmetric: surface the reported actions as input actions
        ImmutableList.Builder<InputAction> commonActions = ImmutableList.builder();
        // Order is kept, so actionsSimular holding a then b becomes the inputs a then b.
        for (Action action : diff.actionsSimular) {
            commonActions.add(new InputAction(action.getName()));
        }
        InputAction discriminatingAction = new InputAction(diff.discriminatingAction.getName());
        return ModelDiff.diverging(commonActions.build(), discriminatingAction);
    }
}
