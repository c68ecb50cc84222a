package statemachine.model.conversion.serialization.parse.label;

import java.util.HashMap;
import java.util.Map;

import statemachine.model.conversion.serialization.parse.LabelParser;

public class MealyLabelParser implements LabelParser {
    @Override
    public Map<String, String> parseLabel(String label) {
        Map<String, String> attributes = new HashMap<>();

        // "a / b" gives input "a", output "b". Text after a second '/' is dropped, and a label
        // without '/' has no second part.
        String[] parts = label.split("/");
        attributes.put("input", parts[0].trim());
        attributes.put("output", parts[1].trim());

        return attributes;
    }
}
