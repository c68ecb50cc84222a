package statemachine.model.fsm.moore;

import java.util.Optional;

import org.eclipse.jdt.annotation.NonNullByDefault;

import statemachine.interfaces.system.properties.InputDeterministic;
import statemachine.model.Util;
import statemachine.model.elements.action.InputAction;
import statemachine.model.elements.location.MooreLocationState;
import statemachine.model.elements.transition.InputMooreTransition;

/**
 * Moore model queried as input-deterministic: getTriggeredTransition reduces one location and
 * input to at most one transition through Util.getOptionalTransition.
 */
@NonNullByDefault
public class MooreDetModel extends MooreBaseModel
        implements MooreModel, InputDeterministic<MooreLocationState, InputAction, InputMooreTransition> {

    public static final class ImmutableBuilder extends MooreBaseModel.ImmutableBuilder<MooreDetModel> {

        @Override
        public MooreDetModel build() {
            super.baseBuild();
            return new MooreDetModel(this);
        }
    }

    /**
     * Looks up every location and input once, so a nondeterministic model fails at construction.
     */
    private MooreDetModel(final MooreDetModel.ImmutableBuilder builder) {
        super(builder);
        for (MooreLocationState location : loc2trans.keySet()) {
            for (InputAction input : inputalphabet) {
                getTriggeredTransition(location, input);
            }
        }
    }

    /**
     * Copies the transitions and start location of any Moore model; throws when it is not
     * input-deterministic.
     */
    public static MooreDetModel fromMooreModel(final MooreModel model) {
        final MooreDetModel.ImmutableBuilder builder = new ImmutableBuilder();
        builder.addFromMooreModel(model);
        return builder.build();
    }

    @Override
    public Optional<InputMooreTransition> getTriggeredTransition(final MooreLocationState location,
            final InputAction input) {
        return Util.getOptionalTransition(getModelTransitions(location, input));
    }

}
