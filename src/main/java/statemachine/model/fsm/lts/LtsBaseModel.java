/*
 * Base of the LTS models. A generic builder gathers action-labelled transitions into Guava
 * builders, baseBuild freezes them into fields of the builder, and the model constructor copies
 * those frozen fields. Subclasses therefore build by calling baseBuild and then their own
 * constructor. Queries read the frozen sets and the index of transitions by source; per-action
 * lookup filters that index, and isActionDeterministic caches its answer on first call.
 */
package statemachine.model.fsm.lts;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableSetMultimap;

import org.eclipse.jdt.annotation.NonNull;
import org.eclipse.jdt.annotation.NonNullByDefault;

import statemachine.interfaces.model.BaseImmutableBuilder;
import statemachine.model.elements.action.Action;
import statemachine.model.elements.location.LocationState;
import statemachine.model.elements.transition.ActionTransition;

/**
 * Immutable LTS whose sets and location-to-transition index are fixed at build time; the
 * action-deterministic flag is computed once on first query and then cached.
 */
@NonNullByDefault
public abstract class LtsBaseModel implements LtsModel {

    protected final ImmutableSet<Action> alphabet;
    private final LocationState startLocation;
    private final ImmutableSet<LocationState> locations;
    private final ImmutableSet<ActionTransition> transitions;
    protected final ImmutableSetMultimap<LocationState, ActionTransition> loc2trans;

    /**
     * Valid only after checkedProperties is true; isActionDeterministic sets both.
     */
    protected boolean actionDeterministic;
    protected boolean checkedProperties = false;

    /**
     * Accumulates transitions in Guava builders; locations and the alphabet come only from added
     * transitions.
     */
    public abstract static class ImmutableBuilder<M extends LtsBaseModel>
            implements BaseImmutableBuilder<LocationState, ActionTransition> {

        /**
         * Null until baseBuild runs; the model constructor reads these fields, not the Guava
         * builders.
         */
        protected ImmutableSet<Action> alphabet;
        protected LocationState startLocation;
        protected ImmutableSet<LocationState> locations;
        protected ImmutableSet<ActionTransition> transitions;
        protected ImmutableSetMultimap<LocationState, ActionTransition> loc2trans;

        /**
         * Guava builders keep insertion order and store equal elements once, so a transition added
         * twice counts once.
         */
        protected ImmutableSet.Builder<LocationState> locationsBuilder = ImmutableSet.builder();
        protected ImmutableSet.Builder<ActionTransition> transitionsBuilder = ImmutableSet.builder();
        protected ImmutableSet.Builder<Action> alphabetBuilder = ImmutableSet.builder();
        protected ImmutableSetMultimap.Builder<LocationState, ActionTransition> loc2transBuilder = ImmutableSetMultimap.builder();

        @Override
        public ImmutableBuilder<M> addTransition(final ActionTransition transition) {
            // The start location must be set separately, and it appears in locations only if some
            // transition touches it.
            locationsBuilder.add(transition.getSource()).add(transition.getDestination());
            alphabetBuilder.add(transition.getAction());
            transitionsBuilder.add(transition);
            // Indexed by source, which is the only key that getModelTransitions(location) and the
            // per-action lookup use.
            loc2transBuilder.put(transition.getSource(), transition);
            return this;
        }

        public ImmutableBuilder<M> addTransition(final LocationState src, final LocationState dst, final Action action) {
            return addTransition(new ActionTransition(src, dst, action));
        }

        @Override
        public ImmutableBuilder<M> setStartLocation(final LocationState startLocation) {
            this.startLocation = startLocation;
            return this;
        }

        /**
         * Each subclass returns its own model type, so callers get it without a cast.
         */
        public abstract M build();

        /**
         * Copies every transition of model and its start location.
         */
        protected ImmutableBuilder<M> addFromLtsModel(final LtsModel model) {
            // Fills this builder without clearing it, so transitions added earlier stay; the start
            // location of model replaces any start location set before.
            model.getModelTransitions().forEach(this::addTransition);
            setStartLocation(model.getStartLocation());
            return this;
        }

        /**
         * Must run before the model is constructed, because the constructor copies these fields.
         */
        protected void baseBuild() {
            this.alphabet = alphabetBuilder.build();
            this.locations = locationsBuilder.build();
            this.transitions = transitionsBuilder.build();
            this.loc2trans = loc2transBuilder.build();
        }
    }

    /**
     * Accepts the builder of any subtype; these fields are null if baseBuild was not run first.
     */
    protected LtsBaseModel(final ImmutableBuilder<?> builder) {
        this.alphabet = builder.alphabet;
        this.startLocation = builder.startLocation;
        this.locations = builder.locations;
        this.transitions = builder.transitions;
        this.loc2trans = builder.loc2trans;
    }

    @Override
    public @NonNull LocationState getStartLocation() {
        return startLocation;
    }

    @Override
    public @NonNull LocationState getStartState() {
        return startLocation;
    }

    @Override
    public ImmutableSet<LocationState> getLocations() {
        return locations;
    }

    @Override
    public ImmutableSet<ActionTransition> getModelTransitions() {
        return transitions;
    }

    @Override
    public ImmutableSet<ActionTransition> getModelTransitions(final LocationState location) {
        // ImmutableSetMultimap.get returns an empty set for a location with no outgoing
        // transitions, never null.
        return loc2trans.get(location);
    }

    @Override
    public ImmutableSet<Action> getAlphabet() {
        return alphabet;
    }

    /**
     * Returns all transitions from location on action; empty when there are none, more than one
     * when the model is not action-deterministic.
     */
    @Override
    public ImmutableSet<ActionTransition> getModelTransitions(final LocationState location, final Action action) {
        // For example, transitions on a, a and b leaving location give two for a, one for b and
        // none for c.
        ImmutableSet.Builder<ActionTransition> transitionsBuilder = ImmutableSet.builder();
        for (ActionTransition transition : loc2trans.get(location)) {
            if (transition.getAction().equals(action)) {
                transitionsBuilder.add(transition);
            }
        }
        return transitionsBuilder.build();
    }

    /**
     * Same layout as MealyBaseModel.getSimpleStatistics: each count left-aligned in 10 characters.
     */
    protected String getSimpleStatistics() {
        // %2$-10.10s pads the action count on the right to 10 characters, so 7 prints as 7
        // followed by nine spaces.
        String format = "states:%1$-10.10s  actions:%2$-10.10s  transitions:%3$-10.10s  action-deterministic:%4$b";
        return String.format(format, getLocations().size(), getAlphabet().size(), getModelTransitions().size(),
                isActionDeterministic());
    }

    /**
     * True when no location has two transitions with the same action.
     */
    public boolean isActionDeterministic() {
        if (!checkedProperties) {
            // Starts as true, so a model with no transitions counts as action-deterministic.
            actionDeterministic = true;
            // Each pair of source location and alphabet action is checked; any pair with two or
            // more transitions clears the flag.
            for (LocationState location : loc2trans.keySet()) {
                for (Action action : alphabet) {
                    if (getModelTransitions(location, action).size() > 1) {
                        actionDeterministic = false;
                    }
                }
            }
            // Later calls skip the scan and return the cached flag; the model's sets never change,
            // so the cached value stays valid.
            checkedProperties = true;
        }
        return actionDeterministic;
    }
}
