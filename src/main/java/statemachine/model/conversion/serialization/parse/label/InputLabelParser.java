/*
 * Stores the whole trimmed label as the input attribute, so " coin " gives input "coin"; a null
 * label fails on trim.
 */
package statemachine.model.conversion.serialization.parse.label;

import java.util.HashMap;
import java.util.Map;

import statemachine.model.conversion.serialization.parse.LabelParser;

public class InputLabelParser implements LabelParser {
    @Override
    public Map<String, String> parseLabel(String label) {
        Map<String, String> attributes = new HashMap<>();
        attributes.put("input", label.trim());

        return attributes;
    }
}
