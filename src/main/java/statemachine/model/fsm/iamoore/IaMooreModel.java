/*
 * Fixes the type parameters of an interface automaton whose locations also serve as its states.
 * Its actions, and the transitions that carry them, come in separate input, output and hidden
 * types. It also requires an initial state of that same location type.
 */
package statemachine.model.fsm.iamoore;

import statemachine.interfaces.model.types.ModelInterfaceAutomaton;
import statemachine.interfaces.system.properties.InitialState;
import statemachine.model.elements.action.HiddenAction;
import statemachine.model.elements.action.InputAction;
import statemachine.model.elements.action.OutputAction;
import statemachine.model.elements.location.MooreLocationState;
import statemachine.model.elements.transition.BaseDirectedTransition;
import statemachine.model.elements.transition.HiddenMooreTransition;
import statemachine.model.elements.transition.InputMooreTransition;
import statemachine.model.elements.transition.OutputMooreTransition;

public interface IaMooreModel extends ModelInterfaceAutomaton<InputAction, OutputAction, HiddenAction, MooreLocationState, MooreLocationState, BaseDirectedTransition<MooreLocationState>, InputMooreTransition, OutputMooreTransition, HiddenMooreTransition>, InitialState<MooreLocationState, MooreLocationState> {

}
