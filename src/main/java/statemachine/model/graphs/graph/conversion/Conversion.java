package statemachine.model.graphs.graph.conversion;

import org.javatuples.Pair;

import statemachine.model.elements.location.GraphLocation;
import statemachine.model.elements.transition.GraphTransition;
import statemachine.model.graphs.digraph.SymmetricMultiDiGraphModel;
import statemachine.model.graphs.graph.GraphModel;
import statemachine.model.graphs.graph.GraphModelInterface;

public class Conversion {

	/**
	 * builds a new graph model; the transitions of the given graph are not copied,
	 * so the result is an empty model
	 * @param graph the graph model
	 * @return new (empty) graph model
	 */
	public static GraphModel merge(GraphModelInterface graph) {
		GraphModel.ImmutableBuilder builder = new GraphModel.ImmutableBuilder();
		return builder.build();
	}

	/**
	 * Creates a new SymmetricMultiDiGraphModel model, with two directions for each transition
	 * @param graph old graph model
	 * @return new symmetric multi digraph model
	 */
	public static SymmetricMultiDiGraphModel graph2SymmetricDiGraph(GraphModelInterface graph) {
		SymmetricMultiDiGraphModel.ImmutableBuilder builder = new SymmetricMultiDiGraphModel.ImmutableBuilder();
		// Each undirected transition gives two directed ones, a->b and b->a. A self-loop on a
		// gives a->a twice.
		for(GraphTransition transition: graph.getModelTransitions()) {
			Pair<GraphLocation, GraphLocation> locations = transition.getLocations();
			builder.addTransition(locations.getValue0(), locations.getValue1());
			builder.addTransition(locations.getValue1(), locations.getValue0());
		}
		// Only transition endpoints become locations; neither isolated locations nor the start
		// location are copied.
		return builder.build(false);
	}

}
