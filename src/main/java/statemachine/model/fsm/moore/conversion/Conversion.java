package statemachine.model.fsm.moore.conversion;

import statemachine.model.elements.location.LocationState;
import statemachine.model.elements.location.MooreLocationState;
import statemachine.model.elements.transition.InputMooreTransition;
import statemachine.model.fsm.mealy.MealyNonDetModel;
import statemachine.model.fsm.moore.MooreNonDetModel;

public class Conversion {

    /**
     * Each transition s -i-> t becomes s -i/o-> t with o the output of t; locations keep their id
     * and descriptor. The output of the start location is not kept, as a Mealy machine has no
     * output before its first input.
     */
    public static MealyNonDetModel Moore2MealyNonDetModel(MooreNonDetModel model) {
        MealyNonDetModel.ImmutableBuilder builder = new MealyNonDetModel.ImmutableBuilder();
        for (InputMooreTransition trans : model.getModelTransitions()) {
            builder.addTransition(toLocationState(trans.getSource()), toLocationState(trans.getDestination()),
                    trans.getInput(), trans.getDestination().getOutput());
        }
        builder.setStartLocation(toLocationState(model.getStartLocation()));
        return builder.build();
    }

    private static LocationState toLocationState(MooreLocationState location) {
        return new LocationState(location.getId(), location.getDescriptor());
    }
}
