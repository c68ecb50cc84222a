/*
 * Reads a Moore-style location label such as "{s0 | out}" into a descriptor and an optional
 * output.
 */
package statemachine.model.conversion.serialization.parse.location;

import java.util.HashMap;
import java.util.Map;

public class MooreLocationParser extends BaseLabelLocationParser {
    @Override
    public Map<String, String> parseLabel(String label) {
        Map<String, String> attributes = new HashMap<>();

        // The braces are optional; "{s0|a}" gives start 1, mid 3 and end 5, so descriptor "s0" and
        // output "a".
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

        // Without a '|' the whole text between the braces becomes the descriptor and no output is
        // set, which is what lets FaLocationParser add one; for example "{s0}" gives descriptor
        // "s0".
        if (mid == -1) {
            attributes.put("descriptor", label.substring(start, end).trim());
        } 
        else {
            attributes.put("descriptor", label.substring(start, mid).trim());
            attributes.put("output", label.substring(mid + 1, end).trim());
        }

        return attributes;
    }
}
