/*
 * Walks a deterministic LTS by asking the model for the one transition an action triggers from the
 * current location and moving to its destination.
 */
package statemachine.model.fsm.lts.walker;

import java.util.Optional;

import org.eclipse.jdt.annotation.NonNullByDefault;

import statemachine.interfaces.system.walker.StepAction;
import statemachine.model.elements.action.Action;
import statemachine.model.elements.location.LocationState;
import statemachine.model.elements.transition.ActionTransition;
import statemachine.model.fsm.lts.LtsDetModel;

@NonNullByDefault
public class LtsDetWalker extends LtsBaseWalker<LtsDetModel> implements StepAction<LocationState, Action> {

    public LtsDetWalker(final LtsDetModel model) {
        super(model);

    }

    @Override
    public boolean checkActionPossible(final Action action) {
        Optional<ActionTransition> optTransition = model.getTriggeredTransition(currentLocation, action);
        return optTransition.isPresent();
    }

    @Override
    public void stepAction(final Action action) {
        Optional<ActionTransition> optTransition = model.getTriggeredTransition(currentLocation, action);
        // An action that triggers no transition leaves the walker in place rather than failing.
        // Call checkActionPossible first to tell the two cases apart.
        if (optTransition.isPresent()) {
            currentLocation = optTransition.get().getDestination();
        }
    }

    public void stepTransition(ActionTransition transition) {
        // Takes the destination as given, without looking the transition up in the model or
        // comparing its source with the current location.
        currentLocation = transition.getDestination();
    }
}
