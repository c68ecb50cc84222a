/*
 * Deterministic FA walker: chooseTransition hands the current location, kept by FaBaseWalker, and
 * the input to DfaModel.getTriggeredTransition and returns that Optional as it is.
 */
package statemachine.model.fsm.fa.walker;

import java.util.Optional;

import org.eclipse.jdt.annotation.NonNullByDefault;

import statemachine.model.elements.action.InputAction;
import statemachine.model.elements.transition.InputMooreTransition;
import statemachine.model.fsm.fa.DfaModel;

@NonNullByDefault
public class FaDetWalker extends FaBaseWalker<DfaModel> {

    public FaDetWalker(final DfaModel model) {
        super(model);
    }

    @Override
    protected Optional<InputMooreTransition> chooseTransition(final InputAction input) {
        return model.getTriggeredTransition(currentLocation, input);
    }
}
