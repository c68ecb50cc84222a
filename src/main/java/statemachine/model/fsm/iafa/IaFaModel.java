/*
 * Fixes the generic parameters of the interface automaton finite acceptor type used across this
 * package: input, output and hidden actions, Moore locations as both location and state type, and
 * Moore transitions of each kind. Adding InitialState gives these models the start location read
 * by builders and converters.
 */
package statemachine.model.fsm.iafa;

import statemachine.interfaces.model.types.ModelInterfaceAutomatonFiniteAcceptor;
import statemachine.interfaces.system.properties.InitialState;
import statemachine.model.elements.action.HiddenAction;
import statemachine.model.elements.action.InputAction;
import statemachine.model.elements.action.OutputAction;
import statemachine.model.elements.location.MooreLocationState;
import statemachine.model.elements.transition.BaseDirectedTransition;
import statemachine.model.elements.transition.HiddenMooreTransition;
import statemachine.model.elements.transition.InputMooreTransition;
import statemachine.model.elements.transition.OutputMooreTransition;

public interface IaFaModel
		extends ModelInterfaceAutomatonFiniteAcceptor<InputAction, OutputAction, HiddenAction, MooreLocationState, MooreLocationState, BaseDirectedTransition<MooreLocationState>, InputMooreTransition, OutputMooreTransition, HiddenMooreTransition>,
		InitialState<MooreLocationState, MooreLocationState> {

}
