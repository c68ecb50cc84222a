package statemachine.interfaces.model.types;

import com.google.common.collect.ImmutableSet;

import statemachine.interfaces.model.locations.ModelLocation;
import statemachine.interfaces.model.transitions.ModelTransition;

/**
 * A model with a set of locations "Q" and a set of transitions "δ".
 *
 * @param <L> The ModelLocation type for this model
 * @param <T> The ModelTransition type for this "graph"
 */
public interface ModelGraph<L extends ModelLocation,
        T extends ModelTransition<L>> {

    /**
     * All sets here are Guava ImmutableSets, so callers can share them but any add or remove
     * throws.
     */
    ImmutableSet<L> getLocations();

    ImmutableSet<T> getModelTransitions();

    ImmutableSet<T> getModelTransitions(L location);

}
