/*
 * Adapts any LabelParser into a LocationParser by parsing the location's label attribute and
 * keeping the location's id.
 */
package statemachine.model.conversion.serialization.parse.location;

import java.util.Map;

import statemachine.model.conversion.serialization.parse.LabelParser;
import statemachine.model.conversion.serialization.parse.LocationParser;
import statemachine.model.elements.location.GraphLocation;

public class LabelLocationParser implements LocationParser {

    /**
     * Set by the constructor; it decides the attribute names, for example input with
     * InputLabelParser.
     */
    LabelParser labelParser;

    public LabelLocationParser(LabelParser labelParser) {
        this.labelParser = labelParser;
    }

    @Override
    public GraphLocation parse(GraphLocation location) {
        // There is no id fallback here: a missing label passes null on, which RawLabelParser turns
        // into an empty map and the trimming parsers fail on.
        String label = location.getAttributes().get("label");
        Map<String, String> attributes = labelParser.parseLabel(label);

        return new GraphLocation(location.getId(), attributes);
    }
}
