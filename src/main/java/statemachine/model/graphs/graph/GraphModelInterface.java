/*
 * Declares the undirected graph model over graph locations and transitions, adding an optional
 * start location to what the base graph type provides.
 */
package statemachine.model.graphs.graph;

import java.util.Optional;

import org.eclipse.jdt.annotation.NonNullByDefault;

import statemachine.interfaces.model.types.ModelUndirectedGraph;
import statemachine.model.elements.location.GraphLocation;
import statemachine.model.elements.transition.GraphTransition;

@NonNullByDefault
public interface GraphModelInterface extends ModelUndirectedGraph<GraphLocation, GraphTransition> {

	public Optional<GraphLocation> getStartLocation();
}
