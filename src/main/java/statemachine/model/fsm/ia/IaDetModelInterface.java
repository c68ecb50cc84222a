package statemachine.model.fsm.ia;

import statemachine.interfaces.system.properties.InputDeterministic;
import statemachine.interfaces.system.properties.OutputDeterministic;
import statemachine.model.elements.action.InputAction;
import statemachine.model.elements.action.OutputAction;
import statemachine.model.elements.location.LocationState;
import statemachine.model.elements.transition.InputTransition;
import statemachine.model.elements.transition.OutputTransition;

/**
 * Deterministic IA interface.
 */
public interface IaDetModelInterface
		extends IaModel, InputDeterministic<LocationState, InputAction, InputTransition>,
		OutputDeterministic<LocationState, OutputAction, OutputTransition> {
}
