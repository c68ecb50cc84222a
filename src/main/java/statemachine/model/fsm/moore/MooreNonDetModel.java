package statemachine.model.fsm.moore;

import org.eclipse.jdt.annotation.NonNullByDefault;

import statemachine.model.fsm.conversion.CompleteMethod;
import statemachine.model.fsm.moore.file.Import;

/**
 * Moore model without a determinism or enabledness check: a location may have several transitions
 * or none for an input.
 */
@NonNullByDefault
public class MooreNonDetModel extends MooreBaseModel implements MooreModel {

    public static final class ImmutableBuilder extends MooreBaseModel.ImmutableBuilder<MooreNonDetModel> {

        @Override
        public MooreNonDetModel build() {
            super.baseBuild();
            return new MooreNonDetModel(this);
        }
    }

    private MooreNonDetModel(final MooreNonDetModel.ImmutableBuilder builder) {
        super(builder);
    }

    /**
     * Prints one statistics line of the Moore model in the file.
     */
    public static void printSimpleStatistics(final String filename) {
        System.out.println(Import.MooreNonDetModelFrom(filename).getSimpleStatistics());
    }

    /**
     * Copy of model in which every location has a transition for every input of the model, added
     * as described at ImmutableBuilder.makeComplete.
     */
    public static MooreNonDetModel completeFromIncompleteMooreModel(final MooreNonDetModel model,
            final CompleteMethod completeMethod) {
        final MooreNonDetModel.ImmutableBuilder builder = new ImmutableBuilder();
        builder.addFromMooreModel(model);
        builder.makeComplete(completeMethod);
        return builder.build();
    }

}
