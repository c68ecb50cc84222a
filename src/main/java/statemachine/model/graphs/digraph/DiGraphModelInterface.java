/*
 * The directed-graph view shared by the presentation models that files are read into and written
 * from, with an optional start location.
 */
package statemachine.model.graphs.digraph;

import java.util.Optional;

import org.eclipse.jdt.annotation.NonNullByDefault;

import statemachine.interfaces.model.types.ModelDirectedGraph;
import statemachine.model.elements.location.GraphLocation;
import statemachine.model.elements.transition.DiGraphTransition;

@NonNullByDefault
public interface DiGraphModelInterface extends ModelDirectedGraph<GraphLocation, DiGraphTransition> {

	/**
	 * Empty when the graph has no start location; mergeTransitions copies it only when present.
	 */
	public Optional<GraphLocation> getStartLocation();
}
