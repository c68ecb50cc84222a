package statemachine.model.fsm.iafa;

import statemachine.interfaces.system.properties.InputDeterministic;
import statemachine.interfaces.system.properties.OutputDeterministic;
import statemachine.interfaces.system.properties.StateDeterministic;
import statemachine.model.elements.action.InputAction;
import statemachine.model.elements.action.OutputAction;
import statemachine.model.elements.location.MooreLocationState;
import statemachine.model.elements.transition.InputMooreTransition;
import statemachine.model.elements.transition.OutputMooreTransition;

/**
 * Deterministic FA interface.
 * 
 */
public interface IaFaDetInterface
		extends IaFaModel, StateDeterministic<MooreLocationState, InputAction, OutputAction>,
		InputDeterministic<MooreLocationState, InputAction, InputMooreTransition>,
		OutputDeterministic<MooreLocationState, OutputAction, OutputMooreTransition> {
}
