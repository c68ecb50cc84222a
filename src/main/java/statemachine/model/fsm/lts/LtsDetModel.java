/*
 * Builds an LTS in which each location and action lead to at most one transition.
 * ImmutableBuilder.build runs baseBuild and then the private constructor. The constructor probes
 * every location key of loc2trans against every action of the alphabet. fromLtsModel copies
 * another model through a new builder, so that check also runs on the copy.
 */
package statemachine.model.fsm.lts;

import java.util.Optional;

import org.eclipse.jdt.annotation.NonNullByDefault;

import statemachine.interfaces.system.properties.ActionDeterministic;
import statemachine.model.Util;
import statemachine.model.elements.action.Action;
import statemachine.model.elements.location.LocationState;
import statemachine.model.elements.transition.ActionTransition;

/**
 * LTS queried as action-deterministic: getTriggeredTransition reduces one location and action to
 * at most one transition through Util.getOptionalTransition.
 */
@NonNullByDefault
public class LtsDetModel extends LtsBaseModel
        implements LtsModel, ActionDeterministic<LocationState, Action, ActionTransition> {

    public static final class ImmutableBuilder extends LtsBaseModel.ImmutableBuilder<LtsDetModel> {

        @Override
        public LtsDetModel build() {
            // baseBuild runs before the constructor takes the builder.
            super.baseBuild();
            return new LtsDetModel(this);
        }
    }

    /**
     * Looks up every location and action once, so a nondeterministic model fails at construction.
     */
    private LtsDetModel(final LtsDetModel.ImmutableBuilder builder) {
        super(builder);
        for (LocationState location : loc2trans.keySet()) {
            for (Action action : alphabet) {
                // The returned Optional is discarded; only a throw from the lookup matters here.
                getTriggeredTransition(location, action);
            }
        }
    }

    public static LtsDetModel fromLtsModel(final LtsModel model) {
        final LtsDetModel.ImmutableBuilder builder = new ImmutableBuilder();
        // The copied transitions are checked when build runs, so a nondeterministic source model
        // makes this method throw.
        builder.addFromLtsModel(model);
        return builder.build();
    }

    @Override
    public Optional<ActionTransition> getTriggeredTransition(final LocationState location, final Action action) {
        // An empty result means action has no transition from location.
        return Util.getOptionalTransition(getModelTransitions(location, action));
    }
}
