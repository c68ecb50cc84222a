/*
 * Keeps a location's id and copies its raw, untrimmed label into the descriptor attribute.
 */
package statemachine.model.conversion.serialization.parse.location;

import java.util.HashMap;
import java.util.Map;

import statemachine.model.conversion.serialization.parse.LocationParser;
import statemachine.model.elements.location.GraphLocation;

public class DescriptorLocationParser implements LocationParser {
    @Override
    public GraphLocation parse(GraphLocation location) {
        String label = location.getAttributes().get("label");
        // An unlabeled location is rebuilt from its id alone, whereas BaseLabelLocationParser
        // would parse the id as the label.
        if (label == null) {
            return new GraphLocation(location.getId());
        }
        Map<String, String> attributes = new HashMap<>();
        attributes.put("descriptor", label);

        return new GraphLocation(location.getId(), attributes);
    }
}
