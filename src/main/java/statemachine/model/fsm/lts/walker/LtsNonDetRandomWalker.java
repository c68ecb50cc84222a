package statemachine.model.fsm.lts.walker;

import com.google.common.collect.ImmutableList;

import java.util.Random;

import org.eclipse.jdt.annotation.NonNullByDefault;

import statemachine.interfaces.system.walker.StepAction;
import statemachine.model.elements.action.Action;
import statemachine.model.elements.location.LocationState;
import statemachine.model.elements.transition.ActionTransition;
import statemachine.model.fsm.lts.LtsNonDetModel;

@NonNullByDefault
public class LtsNonDetRandomWalker extends LtsBaseWalker<LtsNonDetModel> implements StepAction<LocationState, Action> {

    private final Random random;

    public LtsNonDetRandomWalker(final LtsNonDetModel model, final Random random) {
        super(model);
        this.random = random;
    }

    @Override
    public boolean checkActionPossible(final Action action) {
        return !model.getModelTransitions(currentLocation, action).isEmpty();
    }

    /**
     * Takes one of the action's transitions from the current location, picked with the random
     * generator; does nothing when there is none.
     */
    @Override
    public void stepAction(final Action action) {
        ImmutableList<ActionTransition> transitions = model.getModelTransitions(currentLocation, action).asList();
        if (!transitions.isEmpty()) {
            currentLocation = transitions.get(random.nextInt(transitions.size())).getDestination();
        }
    }

    /**
     * Moves to the destination without checking that the transition leaves the current location.
     */
    public void stepTransition(ActionTransition transition) {
        currentLocation = transition.getDestination();
    }
}
