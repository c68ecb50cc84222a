/*
 * Builds a Mealy model that can also answer, for a location and an input, the single transition
 * they trigger. It does this by passing the filtered transition set to Util.getOptionalTransition.
 */
package statemachine.model.fsm.mealy;

import com.google.common.collect.ImmutableSet;

import java.util.Iterator;
import java.util.Optional;

import org.eclipse.jdt.annotation.NonNullByDefault;

import statemachine.interfaces.system.properties.InputDeterministic;
import statemachine.model.Util;
import statemachine.model.elements.action.InputAction;
import statemachine.model.elements.location.LocationState;
import statemachine.model.elements.transition.MealyTransition;

@NonNullByDefault
public class MealyDetModel extends MealyBaseModel
        implements MealyModel, InputDeterministic<LocationState, InputAction, MealyTransition> {

    public static final class ImmutableBuilder extends MealyBaseModel.ImmutableBuilder<MealyDetModel> {

        @Override
        public MealyDetModel build() {
            // baseBuild has to come first so the constructor finds the frozen collections on the
            // builder.
            super.baseBuild();
            return new MealyDetModel(this);
        }
    }

    private MealyDetModel(final MealyDetModel.ImmutableBuilder builder) {
        super(builder);

        // check available transition
        for (Iterator<LocationState> locationIterator = loc2trans.keySet().iterator(); locationIterator.hasNext();) {
            LocationState location = locationIterator.next();
            for (Iterator<InputAction> inputIterator = inputalphabet.iterator(); inputIterator.hasNext();) {
                InputAction action = inputIterator.next();
                getTriggeredTransition(location, action);

            }

        }
    }

    /**
     * Rebuilds the given model's transitions and start location into a new deterministic model.
     */
    public static MealyDetModel fromMealyModel(final MealyModel model) {
        final MealyDetModel.ImmutableBuilder builder = new ImmutableBuilder();
        builder.addFromMealyModel(model);
        return builder.build();
    }

    @Override
    public Optional<MealyTransition> getTriggeredTransition(final LocationState location, final InputAction action) {
        final ImmutableSet<MealyTransition> transitions = getModelTransitions(location, action);
        return Util.getOptionalTransition(transitions);
    }

}
