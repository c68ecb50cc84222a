/*
 * Fixes the generic Mealy model and initial-state interfaces to this package's input, output,
 * location and transition types, using LocationState both as the location type and as the state
 * type.
 */
package statemachine.model.fsm.mealy;

import org.eclipse.jdt.annotation.NonNullByDefault;

import statemachine.interfaces.model.types.ModelMealy;
import statemachine.interfaces.system.properties.InitialState;
import statemachine.model.elements.action.InputAction;
import statemachine.model.elements.action.OutputAction;
import statemachine.model.elements.location.LocationState;
import statemachine.model.elements.transition.MealyTransition;

@NonNullByDefault
public interface MealyModel extends ModelMealy<InputAction, OutputAction, LocationState, LocationState, MealyTransition>,
    InitialState<LocationState, LocationState> {

}
