package statemachine.model.fsm.fa.conversion;

import statemachine.model.elements.transition.InputMooreTransition;
import statemachine.model.fsm.fa.NfaModel;
import statemachine.model.fsm.moore.MooreNonDetModel;

public class Conversion {

    /**
     * The same locations and transitions as a Moore model, with the outputs ACCEPT and REJECT.
     */
    public static MooreNonDetModel Fa2MooreNonDetModel(NfaModel model) {
        MooreNonDetModel.ImmutableBuilder builder = new MooreNonDetModel.ImmutableBuilder();
        for (InputMooreTransition trans : model.getModelTransitions()) {
            builder.addTransition(trans);
        }
        builder.setStartLocation(model.getStartLocation());
        return builder.build();
    }
}
