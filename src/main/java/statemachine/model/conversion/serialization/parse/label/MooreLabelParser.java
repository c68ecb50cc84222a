/*
 * Splits a label such as "{s0 | out}" into a descriptor before the '|' and an output after it,
 * with the outer braces optional.
 */
package statemachine.model.conversion.serialization.parse.label;

import java.util.HashMap;
import java.util.Map;

import statemachine.model.conversion.serialization.parse.LabelParser;

public class MooreLabelParser implements LabelParser {
    @Override
    public Map<String, String> parseLabel(String label) {
        Map<String, String> attributes = new HashMap<>();

        // start skips a leading '{' when there is one, and end stops at the last '}' or at the end
        // of the label.
        int start = label.indexOf('{');
        if (start == -1) {
            start = 0;
        } else {
            start += 1;
        }
        int mid = label.indexOf('|');
        int end = label.lastIndexOf('}');
        if (end == -1) {
            end = label.length();
        }

        // For "{s0|a}" the indices are start 1, mid 3 and end 5, giving descriptor "s0" and output
        // "a".
        attributes.put("descriptor", label.substring(start, mid).trim());
        attributes.put("output", label.substring(mid + 1, end).trim());

        return attributes;
    }
}
