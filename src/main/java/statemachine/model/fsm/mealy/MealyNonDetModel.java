package statemachine.model.fsm.mealy;

import org.eclipse.jdt.annotation.NonNullByDefault;

import statemachine.model.fsm.conversion.CompleteMethod;
import statemachine.model.fsm.mealy.file.Import;

/**
 * Mealy model without a determinism or enabledness check: a location may have several
 * transitions, or none, for an input.
 */
@NonNullByDefault
public class MealyNonDetModel extends MealyBaseModel implements MealyModel {

    public static final class ImmutableBuilder extends MealyBaseModel.ImmutableBuilder<MealyNonDetModel> {

        @Override
        public MealyNonDetModel build() {
            super.baseBuild();
            return new MealyNonDetModel(this);
        }
    }

    private MealyNonDetModel(final MealyNonDetModel.ImmutableBuilder builder) {
        super(builder);
    }

    /**
     * Reads the Mealy model in filename and prints its statistics line.
     */
    public static void printSimpleStatistics(final String filename) {
        System.out.println(Import.MealyNonDetModelFrom(filename).getSimpleStatistics());
    }

    /**
     * Copies model and gives every location a transition for every input, see
     * MealyBaseModel.ImmutableBuilder.makeComplete.
     */
    public static MealyNonDetModel completeFromIncompleteMealyModel(final MealyNonDetModel model,
            final CompleteMethod completeMethod) {
        final MealyNonDetModel.ImmutableBuilder builder = new ImmutableBuilder();
        builder.addFromMealyModel(model);
        builder.makeComplete(completeMethod);
        return builder.build();
    }

}
