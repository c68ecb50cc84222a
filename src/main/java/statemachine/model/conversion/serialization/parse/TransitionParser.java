/*
 * Contract that rebuilds an intermediate transition, using a map from intermediate to final
 * locations for its endpoints.
 */
package statemachine.model.conversion.serialization.parse;

import java.util.Map;

import statemachine.model.elements.location.GraphLocation;
import statemachine.model.elements.transition.DiGraphTransition;

public interface TransitionParser {
    public DiGraphTransition parse(Map<GraphLocation, GraphLocation> fmLocation2pmlocation, DiGraphTransition fmTransition);
}
