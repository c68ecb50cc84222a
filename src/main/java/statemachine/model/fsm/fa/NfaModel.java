package statemachine.model.fsm.fa;

import org.eclipse.jdt.annotation.NonNullByDefault;

import statemachine.model.fsm.conversion.CompleteMethod;
import statemachine.model.fsm.fa.file.Import;

/**
 * FA without a determinism or enabledness check: a location may have several transitions or none
 * for an input.
 */
@NonNullByDefault
public class NfaModel extends FaBaseModel {

    public static final class ImmutableBuilder extends FaBaseModel.ImmutableBuilder<NfaModel> {

        @Override
        public NfaModel build() {
            super.baseBuild();
            return new NfaModel(this);
        }
    }

    private NfaModel(final NfaModel.ImmutableBuilder builder) {
        super(builder);
    }

    /**
     * Prints one statistics line of the FA in the file.
     */
    public static void printSimpleStatistics(final String filename) {
        System.out.println(Import.dot2NfaModel(filename).getSimpleStatistics());
    }

    /**
     * Copy of model in which every location has a transition for every input of the model: LOOP
     * adds self-loops, SINK sends the missing inputs to a new rejecting SinkState.
     */
    public static NfaModel completeFromIncompleteFaModel(final NfaModel model, final CompleteMethod completeMethod) {
        final NfaModel.ImmutableBuilder builder = new ImmutableBuilder();
        builder.addFromFaModel(model);
        builder.makeComplete(completeMethod);
        return builder.build();
    }

}
