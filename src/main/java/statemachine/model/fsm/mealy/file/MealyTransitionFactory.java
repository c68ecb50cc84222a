/*
 * Converts one edge of the parsed graph into a MealyTransition. Its endpoints are looked up in the
 * location map and its "input" and "output" attributes become the actions.
 */
package statemachine.model.fsm.mealy.file;

import java.util.Map;

import statemachine.interfaces.model.TransitionFactory;
import statemachine.model.elements.action.InputAction;
import statemachine.model.elements.action.OutputAction;
import statemachine.model.elements.location.GraphLocation;
import statemachine.model.elements.location.LocationState;
import statemachine.model.elements.transition.DiGraphTransition;
import statemachine.model.elements.transition.MealyTransition;

/**
 * Makes a Mealy transition from the presentation transition's "input" and "output" attributes,
 * the inverse of MealyTransitionAttributes.
 */
public class MealyTransitionFactory implements TransitionFactory<LocationState, MealyTransition> {

    @Override
    public MealyTransition composeFromPresentationModel(Map<GraphLocation, LocationState> locationMap,
            DiGraphTransition tran) {
        String input = tran.getAttributes().get("input");
        String output = tran.getAttributes().get("output");
        // Rejecting an edge without both attributes keeps every Mealy transition from having a
        // null action name.
        if (input == null || output == null) {
            throw new IllegalArgumentException("Mealy transition without input or output: " + tran);
        }
        // Both endpoints are resolved through locationMap, so it has to hold the states for the
        // source and destination of tran.
        return new MealyTransition(locationMap.get(tran.getSource()), locationMap.get(tran.getDestination()),
                new InputAction(input), new OutputAction(output));
    }
}
