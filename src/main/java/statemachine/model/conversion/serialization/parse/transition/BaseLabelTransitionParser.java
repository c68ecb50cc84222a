/*
 * Base for transition parsers: parse swaps both endpoints for their final locations and hands the
 * label to the subclass's parseLabel.
 */
package statemachine.model.conversion.serialization.parse.transition;

import java.util.Map;

import statemachine.model.conversion.serialization.parse.TransitionParser;
import statemachine.model.elements.location.GraphLocation;
import statemachine.model.elements.transition.DiGraphTransition;

public abstract class BaseLabelTransitionParser implements TransitionParser {
    public abstract Map<String, String> parseLabel(String label);

    @Override
    public DiGraphTransition parse(Map<GraphLocation, GraphLocation> fmLocation2pmlocation, DiGraphTransition fmTransition) {
        // Endpoints are looked up by intermediate location, so the map must hold each endpoint;
        // FileParser.postParse fills it from every model location before parsing any transition.
        GraphLocation source = fmLocation2pmlocation.get(fmTransition.getSource());
        GraphLocation destination = fmLocation2pmlocation.get(fmTransition.getDestination());
        String label = fmTransition.getAttributes().get("label");

        Map<String, String> attributes = parseLabel(label);
        return new DiGraphTransition(source, destination, attributes);
    }
}
