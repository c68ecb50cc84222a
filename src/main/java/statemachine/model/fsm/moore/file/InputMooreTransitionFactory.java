/*
 * Builds each Moore transition while a presentation graph is turned into a model. The endpoints
 * are looked up in the map from graph locations to the Moore locations already made from them.
 */
package statemachine.model.fsm.moore.file;

import java.util.Map;

import statemachine.interfaces.model.TransitionFactory;
import statemachine.model.elements.action.InputAction;
import statemachine.model.elements.location.GraphLocation;
import statemachine.model.elements.location.MooreLocationState;
import statemachine.model.elements.transition.DiGraphTransition;
import statemachine.model.elements.transition.InputMooreTransition;

/**
 * Makes an InputMooreTransition from the presentation transition's "input" attribute; used for
 * Moore and FA models.
 */
public class InputMooreTransitionFactory implements TransitionFactory<MooreLocationState, InputMooreTransition> {

    @Override
    public InputMooreTransition composeFromPresentationModel(Map<GraphLocation, MooreLocationState> locationMap,
            DiGraphTransition tran) {
        // Map.get returns null for a graph location absent from locationMap, so the map has to
        // cover both ends of every transition before this is called.
        return new InputMooreTransition(locationMap.get(tran.getSource()), locationMap.get(tran.getDestination()),
                new InputAction(tran.getAttributes().get("input")));
    }
}
