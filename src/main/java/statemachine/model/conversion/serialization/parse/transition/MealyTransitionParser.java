package statemachine.model.conversion.serialization.parse.transition;

import java.util.HashMap;
import java.util.Map;

public class MealyTransitionParser extends BaseLabelTransitionParser {
    @Override
    public Map<String, String> parseLabel(String label) {
        Map<String, String> attributes = new HashMap<>();

        // Same split as MealyLabelParser: "a / b" gives input "a", output "b".
        String[] parts = label.split("/");
        if (parts.length < 2) {
            throw new IllegalArgumentException("a Mealy label needs an input and an output: " + label);
        }
        attributes.put("input", parts[0].trim());
        attributes.put("output", parts[1].trim());

        return attributes;
    }
}
