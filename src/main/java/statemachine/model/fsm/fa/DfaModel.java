package statemachine.model.fsm.fa;

import java.util.Optional;

import org.eclipse.jdt.annotation.NonNullByDefault;

import statemachine.interfaces.system.properties.InputDeterministic;
import statemachine.model.Util;
import statemachine.model.elements.action.InputAction;
import statemachine.model.elements.location.MooreLocationState;
import statemachine.model.elements.transition.InputMooreTransition;

/**
 * FA queried as input-deterministic: getTriggeredTransition reduces one location and input to at
 * most one transition through Util.getOptionalTransition. A missing transition rejects.
 */
@NonNullByDefault
public class DfaModel extends FaBaseModel
        implements InputDeterministic<MooreLocationState, InputAction, InputMooreTransition> {

    public static final class ImmutableBuilder extends FaBaseModel.ImmutableBuilder<DfaModel> {

        @Override
        public DfaModel build() {
            super.baseBuild();
            return new DfaModel(this);
        }
    }

    /**
     * Looks up every location and input once, so a nondeterministic FA fails at construction.
     */
    private DfaModel(final DfaModel.ImmutableBuilder builder) {
        super(builder);
        for (MooreLocationState location : loc2trans.keySet()) {
            for (InputAction input : inputalphabet) {
                getTriggeredTransition(location, input);
            }
        }
    }

    /**
     * Copies the transitions and start location of any FA, keeping its locations (the GUI walks
     * them by id); throws when it is not input-deterministic.
     */
    public static DfaModel fromFaModel(final FaModel model) {
        final DfaModel.ImmutableBuilder builder = new ImmutableBuilder();
        builder.addFromFaModel(model);
        return builder.build();
    }

    @Override
    public Optional<InputMooreTransition> getTriggeredTransition(final MooreLocationState location,
            final InputAction input) {
        return Util.getOptionalTransition(getModelTransitions(location, input));
    }

}
