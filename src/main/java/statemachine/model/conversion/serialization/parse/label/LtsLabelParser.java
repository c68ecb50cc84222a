/*
 * Stores the whole trimmed label under the action attribute, so "  a  " yields action "a"; a null
 * label fails on trim.
 */
package statemachine.model.conversion.serialization.parse.label;

import java.util.HashMap;
import java.util.Map;

import statemachine.model.conversion.serialization.parse.LabelParser;

public class LtsLabelParser implements LabelParser {
    @Override
    public Map<String, String> parseLabel(String label) {
        Map<String, String> attributes = new HashMap<>();
        attributes.put("action", label.trim());

        return attributes;
    }
}
