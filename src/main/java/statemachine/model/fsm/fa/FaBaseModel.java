package statemachine.model.fsm.fa;

import org.eclipse.jdt.annotation.NonNullByDefault;

import statemachine.model.elements.action.OutputAction;
import statemachine.model.elements.location.MooreLocationState;
import statemachine.model.fsm.conversion.CompleteMethod;
import statemachine.model.fsm.moore.MooreBaseModel;

/**
 * Moore model with the location outputs ACCEPT and REJECT.
 */
@NonNullByDefault
public abstract class FaBaseModel extends MooreBaseModel implements FaModel {

    public static final OutputAction ACCEPT = new OutputAction("ACCEPT");
    public static final OutputAction REJECT = new OutputAction("REJECT");

    public abstract static class ImmutableBuilder<M extends FaBaseModel> extends MooreBaseModel.ImmutableBuilder<M> {

        protected ImmutableBuilder<M> addFromFaModel(final FaModel model) {
            addFromMooreModel(model);
            return this;
        }

        /**
         * As for Moore, but SinkState rejects, so SINK keeps the accepted language.
         */
        @Override
        public void makeComplete(final CompleteMethod completeMethod) {
            makeComplete(completeMethod, REJECT);
        }
    }

    protected FaBaseModel(final ImmutableBuilder<?> builder) {
        super(builder);
    }

    /**
     * Compares by name, so a location read from a file with output "ACCEPT" accepts.
     */
    @Override
    public boolean isAccepting(final MooreLocationState location) {
        return ACCEPT.equals(location.getOutput());
    }

    /**
     * As for Moore, with the number of accepting locations in place of the number of outputs.
     */
    @Override
    protected String getSimpleStatistics() {
        String format = "states:%1$-10.10s  inputs:%2$-10.10s accepting:%3$-10.10s  transitions:%4$-10.10s  input-enabled:%5$b    input-deterministic:%6$b";
        return String.format(format, getLocations().size(), getInputAlphabet().size(),
                getLocations().stream().filter(this::isAccepting).count(), getModelTransitions().size(),
                isInputEnabled(), isInputDeterministic());
    }
}
