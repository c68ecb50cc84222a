package statemachine.interfaces.model.transitions;

import org.eclipse.jdt.annotation.NonNullByDefault;

import statemachine.interfaces.model.locations.ModelLocation;

/**
 * Directed transitions expose their source and destination locations
 * @param <L> the location type
 */

@NonNullByDefault
public interface ModelDirectedTransition<L extends ModelLocation> extends ModelTransition<L> {

    /**
     * Unlike getLocations, these have fixed roles: the transition runs from source to destination.
     */
    L getSource();

    L getDestination();

}
