/*
 * Passes the label through untrimmed under the label attribute; a null label yields an empty map
 * rather than a null entry.
 */
package statemachine.model.conversion.serialization.parse.label;

import java.util.HashMap;
import java.util.Map;

import statemachine.model.conversion.serialization.parse.LabelParser;

public class RawLabelParser implements LabelParser {
    @Override
    public Map<String, String> parseLabel(String label) {
        Map<String, String> attributes = new HashMap<>();
        if (label != null) {
            attributes.put("label", label);
        }

        return attributes;
    }
}
