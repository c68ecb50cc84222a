/*
 * Walks a deterministic Moore model, where each input follows the single transition the model
 * gives, or none.
 */
package statemachine.model.fsm.moore.walker;

import java.util.Optional;

import org.eclipse.jdt.annotation.NonNullByDefault;

import statemachine.model.elements.action.InputAction;
import statemachine.model.elements.transition.InputMooreTransition;
import statemachine.model.fsm.moore.MooreDetModel;

@NonNullByDefault
public class MooreDetWalker extends MooreBaseWalker<MooreDetModel> {

    public MooreDetWalker(final MooreDetModel model) {
        super(model);
    }

    @Override
    protected Optional<InputMooreTransition> chooseTransition(final InputAction input) {
        // Empty when the current location has no transition for input, and stepInput then leaves
        // the location as it is.
        return model.getTriggeredTransition(currentLocation, input);
    }
}
