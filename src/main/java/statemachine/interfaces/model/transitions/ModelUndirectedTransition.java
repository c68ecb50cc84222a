/*
 * Adds nothing to ModelTransition; it serves as the transition bound for ModelUndirectedGraph.
 */
package statemachine.interfaces.model.transitions;

import org.eclipse.jdt.annotation.NonNullByDefault;

import statemachine.interfaces.model.locations.ModelLocation;

@NonNullByDefault
public interface ModelUndirectedTransition<L extends ModelLocation> extends ModelTransition<L> {

}
