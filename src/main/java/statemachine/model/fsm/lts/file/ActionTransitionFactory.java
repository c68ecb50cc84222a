/*
 * Turns one presentation-graph edge into an ActionTransition. The caller's map gives the model
 * LocationStates for the edge's source and destination, and the edge's "action" attribute names
 * the action.
 */
package statemachine.model.fsm.lts.file;

import java.util.Map;

import statemachine.interfaces.model.TransitionFactory;
import statemachine.model.elements.action.Action;
import statemachine.model.elements.location.GraphLocation;
import statemachine.model.elements.location.LocationState;
import statemachine.model.elements.transition.ActionTransition;
import statemachine.model.elements.transition.DiGraphTransition;

/**
 * Makes an ActionTransition from the presentation transition's "action" attribute.
 */
public class ActionTransitionFactory implements TransitionFactory<LocationState, ActionTransition> {

    @Override
    public ActionTransition composeFromPresentationModel(Map<GraphLocation, LocationState> locationMap, DiGraphTransition tran) {
        // Both ends must already be keys of locationMap; for a missing key, Map.get passes null on
        // to the ActionTransition constructor.
        return new ActionTransition(locationMap.get(tran.getSource()), locationMap.get(tran.getDestination()),
                new Action(tran.getAttributes().get("action")));
    }
}
