package statemachine.model.conversion.serialization.parse.transition;

import java.util.Map;

import statemachine.model.conversion.serialization.parse.label.MealyLabelParser;

public class MealyTransitionParser extends BaseLabelTransitionParser {
    @Override
    public Map<String, String> parseLabel(String label) {
        // The same label syntax as MealyLabelParser: "a / b" gives input "a", output "b".
        return new MealyLabelParser().parseLabel(label);
    }
}
