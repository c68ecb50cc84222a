/*
 * Reads a label whose first non-blank character marks its kind: '?' gives an input, '!' an output
 * and '_' a hidden action, each stored under that attribute name.
 */
package statemachine.model.conversion.serialization.parse.label;

import java.util.HashMap;
import java.util.Map;

import statemachine.model.conversion.serialization.parse.LabelParser;

public class IaLabelParser implements LabelParser {
    @Override
    public Map<String, String> parseLabel(String label) {
        Map<String, String> attributes = new HashMap<>();

        String trimmed = label.trim();
        // Only the marker is stripped, so " ? coin " gives input "coin"; any other first
        // character, including an empty label, throws.
        if (trimmed.startsWith("?")) {
            attributes.put("input", trimmed.substring(1).trim());
        } else if (trimmed.startsWith("!")) {
            attributes.put("output", trimmed.substring(1).trim());
        } else if (trimmed.startsWith("_")) {
            attributes.put("hidden", trimmed.substring(1).trim());
        } else {
            throw new RuntimeException("cannot parse IA label: " + label);
        }

        return attributes;
    }
}
