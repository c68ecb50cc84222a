package statemachine.interfaces.model.types;

import org.eclipse.jdt.annotation.NonNullByDefault;

import statemachine.interfaces.model.locations.ModelLocation;
import statemachine.interfaces.model.transitions.ModelDirectedTransition;

/**
 * To support generally directed graphs
 */
@NonNullByDefault
public interface ModelDirectedGraph<L extends ModelLocation,
        T extends ModelDirectedTransition<L>>
        extends ModelGraph<L, T> {


}
