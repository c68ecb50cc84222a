/*
 * Builds a visiting order in an insertion-ordered set, filled first by a breadth first traversal
 * callback and then by all remaining locations. It then rebuilds the model through an immutable
 * builder with renamed copies of the locations, redirects the transitions onto them, and returns
 * the new model with the id mapping.
 */
package statemachine.model.algorithm;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;

import statemachine.model.algorithm.traversal.BreadthFirstGraphTraversal;
import statemachine.model.algorithm.traversal.GraphTraverseInstruction;
import statemachine.model.elements.location.GraphLocation;
import statemachine.model.elements.transition.DiGraphTransition;
import statemachine.model.graphs.digraph.DiGraphModelInterface;
import statemachine.model.graphs.digraph.MultiDiGraphModel;

/**
 * Renames the locations of a presentation model to s0, s1, ... in the order a canonical breadth
 * first traversal from the start location discovers them; locations it does not reach follow in
 * model order. Equal models thus get the same ids whatever ids they had.
 */
public class DetermineCanonicalGraph {

	/**
	 * Holds the rebuilt model and, for every location of the input, its old id mapped to its new
	 * id.
	 */
	public static class Result {
		public final MultiDiGraphModel presentationModel;
		public final Map<String, String> oldIdToNewId;

		public Result(MultiDiGraphModel presentationModel, Map<String, String> oldIdToNewId) {
			this.presentationModel = presentationModel;
			this.oldIdToNewId = oldIdToNewId;
		}
	}

	public static Result execute(DiGraphModelInterface presentationModel) {
		// Insertion order is kept and repeats are ignored, so the later addAll only appends
		// locations not reached.
		LinkedHashSet<GraphLocation> order = new LinkedHashSet<>();
		presentationModel.getStartLocation().ifPresent(order::add);
		// With no start there is nothing to traverse, and with no transitions the start alone is
		// all that is reachable.
		if (!order.isEmpty() && !presentationModel.getModelTransitions().isEmpty()) {
			BreadthFirstGraphTraversal.traverse(presentationModel, order.iterator().next(),
					new GraphTraversalAlgorithm<GraphLocation, DiGraphTransition>() {
						@Override
						public boolean doCanonicalTravel() {
							return true;
						}
						@Override
						public GraphTraverseInstruction discoverNode(GraphLocation location) {
							order.add(location);
							return GraphTraverseInstruction.TRAVERSE;
						}
					});
		}
		// Example: start A reaches B and C is unreachable, so the order is A, B, C and the ids
		// become s0, s1, s2.
		order.addAll(presentationModel.getLocations());

		Map<String, String> oldIdToNewId = new HashMap<>();
		Map<GraphLocation, GraphLocation> locationMap = new HashMap<>();
		MultiDiGraphModel.ImmutableBuilder builder = new MultiDiGraphModel.ImmutableBuilder();
		for (GraphLocation location : order) {
			// The size is read before the put, so the first location gets s0 and each later one
			// the next number.
			String newId = "s" + oldIdToNewId.size();
			oldIdToNewId.put(location.getId(), newId);
			GraphLocation newLocation = new GraphLocation(newId, location.getAttributes().getMap());
			locationMap.put(location, newLocation);
			builder.addLocation(newLocation);
		}
		// Each transition keeps its attributes, and its endpoints are swapped for their renamed
		// copies through locationMap.
		for (DiGraphTransition transition : presentationModel.getModelTransitions()) {
			builder.addTransition(new DiGraphTransition(locationMap.get(transition.getSource()),
					locationMap.get(transition.getDestination()), transition.getAttributes()));
		}
		// Set after all locations exist; the start maps to s0 because it heads the order.
		presentationModel.getStartLocation().ifPresent(location -> builder.setStartLocation(locationMap.get(location)));
		return new Result(builder.build(), oldIdToNewId);
	}
}
