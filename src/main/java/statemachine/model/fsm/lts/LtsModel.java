package statemachine.model.fsm.lts;

import org.eclipse.jdt.annotation.NonNullByDefault;

import statemachine.interfaces.model.types.ModelLabelTransitionSystem;
import statemachine.interfaces.system.properties.InitialState;
import statemachine.model.elements.action.Action;
import statemachine.model.elements.location.LocationState;
import statemachine.model.elements.transition.ActionTransition;

/**
 * Labelled transition system whose locations also serve as its states, with one alphabet of
 * actions.
 */
@NonNullByDefault
public interface LtsModel extends ModelLabelTransitionSystem<Action, LocationState, LocationState, ActionTransition>,
    InitialState<LocationState, LocationState> {

}
