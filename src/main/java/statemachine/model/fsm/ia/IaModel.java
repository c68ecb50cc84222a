package statemachine.model.fsm.ia;

import statemachine.interfaces.model.types.ModelInterfaceAutomaton;
import statemachine.interfaces.system.properties.InitialState;
import statemachine.model.elements.action.HiddenAction;
import statemachine.model.elements.action.InputAction;
import statemachine.model.elements.action.OutputAction;
import statemachine.model.elements.location.LocationState;
import statemachine.model.elements.transition.BaseDirectedTransition;
import statemachine.model.elements.transition.HiddenTransition;
import statemachine.model.elements.transition.InputTransition;
import statemachine.model.elements.transition.OutputTransition;

/**
 * LocationState is passed for two type parameters of each parent, so getStartLocation and
 * getStartState return the same object in IaBaseModel.
 */
public interface IaModel extends ModelInterfaceAutomaton<InputAction, OutputAction, HiddenAction, LocationState, LocationState, BaseDirectedTransition<LocationState>, InputTransition, OutputTransition, HiddenTransition>, InitialState<LocationState, LocationState> {

}
