/*
 * Adapts any LabelParser into a TransitionParser: the endpoints are swapped for their final
 * locations, and the label is handed to the chosen LabelParser.
 */
package statemachine.model.conversion.serialization.parse.transition;

import java.util.Map;

import statemachine.model.conversion.serialization.parse.LabelParser;
import statemachine.model.conversion.serialization.parse.TransitionParser;
import statemachine.model.elements.location.GraphLocation;
import statemachine.model.elements.transition.DiGraphTransition;

public class LabelTransitionParser implements TransitionParser {
    /**
     * Set once by the constructor and used for every transition this parser handles; with
     * MealyLabelParser, for example, each label becomes an input/output pair.
     */
    LabelParser labelParser;

    public LabelTransitionParser(LabelParser labelParser) {
        this.labelParser = labelParser;
    }

    @Override
    public DiGraphTransition parse(Map<GraphLocation, GraphLocation> fmLocation2pmlocation, DiGraphTransition fmTransition) {
        // get returns null for an endpoint missing from the map, and that null is passed straight
        // into the new transition, so the map should cover every location the transition touches.
        GraphLocation source = fmLocation2pmlocation.get(fmTransition.getSource());
        GraphLocation destination = fmLocation2pmlocation.get(fmTransition.getDestination());
        String label = fmTransition.getAttributes().get("label");

        Map<String, String> attributes = labelParser.parseLabel(label);
        return new DiGraphTransition(source, destination, attributes);
    }
}
