package statemachine.model.conversion.serialization.parse.label;

import java.util.HashMap;
import java.util.Map;

import statemachine.model.conversion.serialization.parse.LabelParser;

public class MealyLabelParser implements LabelParser {
    @Override
    public Map<String, String> parseLabel(String label) {
        Map<String, String> attributes = new HashMap<>();

        // "a / b" gives input "a", output "b". Text after a second '/' is dropped, and a label
        // without '/' or without an output is refused.
        String[] parts = label.split("/");
        if (parts.length < 2) {
            throw new IllegalArgumentException("a Mealy label needs an input and an output: " + label);
        }
        attributes.put("input", parts[0].trim());
        attributes.put("output", parts[1].trim());

        return attributes;
    }
}
