/*
 * A graph whose transitions are restricted to ModelUndirectedTransition; it adds no members beyond
 * ModelGraph's lookups.
 */
package statemachine.interfaces.model.types;

import org.eclipse.jdt.annotation.NonNullByDefault;

import statemachine.interfaces.model.locations.ModelLocation;
import statemachine.interfaces.model.transitions.ModelUndirectedTransition;

@NonNullByDefault
public interface ModelUndirectedGraph<L extends ModelLocation, T extends ModelUndirectedTransition<L>>
        extends ModelGraph<L, T>{


}
