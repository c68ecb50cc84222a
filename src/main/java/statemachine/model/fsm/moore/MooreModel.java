package statemachine.model.fsm.moore;

import org.eclipse.jdt.annotation.NonNullByDefault;

import statemachine.interfaces.model.types.ModelMoore;
import statemachine.interfaces.system.properties.InitialState;
import statemachine.model.elements.action.InputAction;
import statemachine.model.elements.action.OutputAction;
import statemachine.model.elements.location.MooreLocationState;
import statemachine.model.elements.transition.InputMooreTransition;

/**
 * Moore model whose locations carry the outputs and also serve as its states and initial state.
 */
@NonNullByDefault
public interface MooreModel extends
        ModelMoore<InputAction, OutputAction, OutputAction, MooreLocationState, MooreLocationState, InputMooreTransition>,
        InitialState<MooreLocationState, MooreLocationState> {

}
