/*
 * Declares the contract of an interface-automaton model. Its concrete input, output and hidden
 * actions carry data values. Its states are extended states, and its transitions are symbolic
 * input, output and hidden transitions between locations. Through InitialState it also provides a
 * starting location and a starting extended state, and it exposes the model's constant values.
 */
package statemachine.model.efsm.ia;

import com.google.common.collect.ImmutableMap;

import org.antlr.symtab.VariableSymbol;
import org.eclipse.jdt.annotation.NonNullByDefault;

import statemachine.interfaces.model.types.ModelExtendedInterfaceAutomaton;
import statemachine.interfaces.system.properties.InitialState;
import statemachine.model.elements.action.ConcreteHiddenAction;
import statemachine.model.elements.action.ConcreteInputAction;
import statemachine.model.elements.action.ConcreteOutputAction;
import statemachine.model.elements.action.DataHiddenActionType;
import statemachine.model.elements.action.DataInputActionType;
import statemachine.model.elements.action.DataOutputActionType;
import statemachine.model.elements.action.Value;
import statemachine.model.elements.location.Location;
import statemachine.model.elements.state.ExtendedState;
import statemachine.model.elements.transition.BaseDirectedTransition;
import statemachine.model.elements.transition.SymbolicHiddenTransition;
import statemachine.model.elements.transition.SymbolicInputTransition;
import statemachine.model.elements.transition.SymbolicOutputTransition;

/**
 * Classical IA model
 */
@NonNullByDefault
public interface IaModel extends
	ModelExtendedInterfaceAutomaton<ConcreteInputAction, ConcreteOutputAction, ConcreteHiddenAction, ExtendedState,
									DataInputActionType, DataOutputActionType, DataHiddenActionType,
									Location, BaseDirectedTransition<Location>, SymbolicInputTransition, SymbolicOutputTransition, SymbolicHiddenTransition>, 
	InitialState<Location, ExtendedState> {
	/**
	 * Constant values keyed by variable symbol, returned as an immutable map that callers cannot
	 * change through this reference.
	 */
	ImmutableMap<VariableSymbol, Value> getConstants();
}
