/*
 * Turns one DiGraphTransition into a model transition of type T. Its endpoints are resolved
 * through a map from each GraphLocation to its model location, so the locations must be built
 * first.
 */
package statemachine.interfaces.model;

import java.util.Map;

import statemachine.interfaces.model.locations.ModelLocation;
import statemachine.interfaces.model.transitions.ModelTransition;
import statemachine.model.elements.location.GraphLocation;
import statemachine.model.elements.transition.DiGraphTransition;

public interface TransitionFactory<L extends ModelLocation, T extends ModelTransition<L>> {


    T composeFromPresentationModel(Map<GraphLocation, L> locationMap, DiGraphTransition tran);

}
