/*
 * Mealy model that can be built only when every location has exactly one transition per input. The
 * builder's build runs baseBuild and then the private constructor. The constructor probes every
 * location and input pair through getTriggeredTransition and lets its IllegalStateException
 * escape. fromMealyModel copies another model through the same builder path. getTrace walks an
 * input sequence with the same lookup.
 */
package statemachine.model.fsm.mealy;

import com.google.common.collect.ImmutableSet;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jdt.annotation.NonNullByDefault;

import statemachine.interfaces.system.properties.InputEnabledDeterministic;
import statemachine.model.elements.action.InputAction;
import statemachine.model.elements.location.LocationState;
import statemachine.model.elements.transition.MealyTransition;
import statemachine.model.fsm.mealy.util.IosStep;

/**
 * Complete and deterministic Mealy model: every location has exactly one transition for every
 * input, which the constructor checks.
 */
@NonNullByDefault
public class MealyDetEnabledModel extends MealyBaseModel
        implements MealyModel, InputEnabledDeterministic<LocationState, InputAction, MealyTransition> {

    public static final class ImmutableBuilder extends MealyBaseModel.ImmutableBuilder<MealyDetEnabledModel> {

        @Override
        public MealyDetEnabledModel build() {
            super.baseBuild();
            return new MealyDetEnabledModel(this);
        }
    }

    /**
     * Calls getTriggeredTransition for every location and input, so a missing or doubled
     * transition throws at construction.
     */
    private MealyDetEnabledModel(final MealyDetEnabledModel.ImmutableBuilder builder) {
        super(builder);
        // For example, if location s has input a and b but only a transition for a, the call for b
        // throws and reports 0 transitions.
        for (LocationState location : getLocations()) {
            for (InputAction action : inputalphabet) {
                getTriggeredTransition(location, action);
            }
        }
    }

    public static MealyDetEnabledModel fromMealyModel(final MealyModel model) {
        final MealyDetEnabledModel.ImmutableBuilder builder = new ImmutableBuilder();
        // An incomplete or nondeterministic source fails inside build below, not while copying.
        builder.addFromMealyModel(model);
        return builder.build();
    }

    @Override
    public MealyTransition getTriggeredTransition(final LocationState location, final InputAction action) {
        final ImmutableSet<MealyTransition> transitions = getModelTransitions(location, action);
        // A count of zero (input not enabled) and a count of two or more (nondeterministic) both
        // fail this one check.
        if (transitions.size() != 1) {
            throw new IllegalStateException("not deterministic and input-enabled: location " + location + " has "
                    + transitions.size() + " transitions for input " + action);
        }
        return transitions.iterator().next();
    }

    /**
     * Runs inputs from the start location, one step per input.
     */
    public List<IosStep> getTrace(final List<InputAction> inputs) {
        final List<IosStep> steps = new ArrayList<>();
        // An empty input list returns an empty trace.
        LocationState location = getStartLocation();
        for (InputAction input : inputs) {
            final MealyTransition transition = getTriggeredTransition(location, input);
            // With s0 -a/x-> s1 -b/y-> s2, the inputs [a, b] give (s0, a, x, s1) then (s1, b, y,
            // s2).
            steps.add(new IosStep(location, input, transition.getOutput(), transition.getDestination()));
            location = transition.getDestination();
        }
        return steps;
    }

}
