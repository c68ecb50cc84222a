/*
 * Parses a location the Moore way, then fills the output with ACCEPT or REJECT from the location's
 * shape when the label gave none.
 */
package statemachine.model.conversion.serialization.parse.location;

import java.util.HashMap;
import java.util.Map;

import statemachine.model.elements.location.GraphLocation;

public class FaLocationParser extends MooreLocationParser {
    @Override
    public GraphLocation parse(GraphLocation location) {
        GraphLocation parsed = super.parse(location);

        // if the label already carries an output, the shape is not consulted
        if (parsed.getAttributes().get("output") != null) {
            return parsed;
        }

        // The map is copied so the output can be added; for example, label "q1" with shape
        // doublecircle or peripheries "2" gives descriptor q1 and output ACCEPT, and anything else
        // gives REJECT.
        Map<String, String> attributes = new HashMap<>(parsed.getAttributes().getMap());
        String shape = location.getAttributes().get("shape");
        String peripheries = location.getAttributes().get("peripheries");
        boolean accepting = "doublecircle".equals(shape) || "2".equals(peripheries);
        attributes.put("output", accepting ? "ACCEPT" : "REJECT");

        return new GraphLocation(location.getId(), attributes);
    }
}
