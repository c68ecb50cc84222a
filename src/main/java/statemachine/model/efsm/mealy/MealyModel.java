/*
 * Declares the contract of an extended Mealy model. It uses concrete and symbolic input and output
 * actions with data action types, extended states, locations and symbolic Mealy transitions.
 * Through InitialState it also provides a starting location and extended state.
 */
package statemachine.model.efsm.mealy;

import com.google.common.collect.ImmutableMap;

import org.antlr.symtab.VariableSymbol;
import org.eclipse.jdt.annotation.NonNullByDefault;

import statemachine.interfaces.model.types.ModelExtendedMealy;
import statemachine.interfaces.system.properties.InitialState;
import statemachine.model.elements.action.ConcreteInputAction;
import statemachine.model.elements.action.ConcreteOutputAction;
import statemachine.model.elements.action.DataInputActionType;
import statemachine.model.elements.action.DataOutputActionType;
import statemachine.model.elements.action.SymbolicInputAction;
import statemachine.model.elements.action.SymbolicOutputAction;
import statemachine.model.elements.action.Value;
import statemachine.model.elements.location.Location;
import statemachine.model.elements.state.ExtendedState;
import statemachine.model.elements.transition.SymbolicMealyTransition;

/**
 * Classical extended mealy model
 */
@NonNullByDefault
public interface MealyModel
	extends ModelExtendedMealy<ConcreteInputAction, ConcreteOutputAction, ExtendedState, 
								SymbolicInputAction, SymbolicOutputAction, DataInputActionType, DataOutputActionType, 
								Location, SymbolicMealyTransition>,
			InitialState<Location, ExtendedState> {
	/**
	 * Constant values keyed by variable symbol, in an immutable map that callers cannot modify.
	 */
	ImmutableMap<VariableSymbol, Value> getConstants();
}
