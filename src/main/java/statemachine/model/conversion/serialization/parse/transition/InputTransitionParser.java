/*
 * Stores the trimmed transition label as its input attribute, so " coin " gives input "coin"; a
 * null label fails on trim.
 */
package statemachine.model.conversion.serialization.parse.transition;

import java.util.HashMap;
import java.util.Map;

public class InputTransitionParser extends BaseLabelTransitionParser {
    @Override
    public Map<String, String> parseLabel(String label) {
        Map<String, String> attributes = new HashMap<>();
        attributes.put("input", label.trim());

        return attributes;
    }
}
