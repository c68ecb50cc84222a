/*
 * Base for location parsers: subclasses supply parseLabel, and parse feeds it the location's label
 * or, failing that, its id.
 */
package statemachine.model.conversion.serialization.parse.location;

import java.util.Map;

import statemachine.model.conversion.serialization.parse.LocationParser;
import statemachine.model.elements.location.GraphLocation;

public abstract class BaseLabelLocationParser implements LocationParser {
    public abstract Map<String, String> parseLabel(String label);

    @Override
    public GraphLocation parse(GraphLocation location) {
        String label = location.getAttributes().get("label");
        // Without a label attribute the id is parsed instead; the result keeps the same id but
        // carries only the parsed attributes.
        if (label == null) {
            label = location.getId();
        }

        Map<String, String> attributes = parseLabel(label);
        return new GraphLocation(location.getId(), attributes);
    }
}
