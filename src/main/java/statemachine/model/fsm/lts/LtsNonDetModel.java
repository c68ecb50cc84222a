package statemachine.model.fsm.lts;

import org.eclipse.jdt.annotation.NonNullByDefault;

import statemachine.model.fsm.lts.file.Import;

/**
 * LTS without a determinism check, so several transitions may share a source location and action.
 */
@NonNullByDefault
public class LtsNonDetModel extends LtsBaseModel implements LtsModel {

    public static final class ImmutableBuilder extends LtsBaseModel.ImmutableBuilder<LtsNonDetModel> {

        @Override
        public LtsNonDetModel build() {
            super.baseBuild();
            return new LtsNonDetModel(this);
        }
    }

    private LtsNonDetModel(final LtsNonDetModel.ImmutableBuilder builder) {
        super(builder);
    }

    /**
     * Prints one statistics line of the LTS in the file.
     */
    public static void printSimpleStatistics(final String filename) {
        System.out.println(Import.LtsNonDetModelFrom(filename).getSimpleStatistics());
    }
}
