/*
 * Contract that turns one label string into named attribute values.
 */
package statemachine.model.conversion.serialization.parse;

import java.util.Map;

public interface LabelParser {
    public Map<String, String> parseLabel(String label);
}
