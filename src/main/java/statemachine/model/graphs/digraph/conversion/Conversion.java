/*
 * Rebuilds a directed graph model as another model kind by walking its transitions once and
 * feeding each one to a fresh immutable builder. Merging collapses repeated source/destination
 * pairs into one edge of a simple digraph, and the undirected conversion copies each transition's
 * two locations as one multigraph edge. The SCC method groups locations by strongly connected
 * component and maps each transition onto the component locations.
 */
package statemachine.model.graphs.digraph.conversion;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

import org.javatuples.Pair;

import statemachine.interfaces.model.transitions.ModelDirectedTransition;
import statemachine.interfaces.model.types.ModelDirectedGraph;
import statemachine.model.algorithm.DetermineSCC;
import statemachine.model.elements.location.GraphLocation;
import statemachine.model.elements.transition.DiGraphTransition;
import statemachine.model.graphs.digraph.DagModel;
import statemachine.model.graphs.digraph.DiGraphModel;
import statemachine.model.graphs.digraph.DiGraphModelInterface;
import statemachine.model.graphs.graph.MultiGraphModel;

public class Conversion {
	/**
	 * Merge the digraph in input into a simple digraph, i.e. merge duplicate edges
	 */
	public static DiGraphModel merge(DiGraphModelInterface graph) {
		DiGraphModel.ImmutableBuilder builder = new DiGraphModel.ImmutableBuilder();
		
		for(DiGraphTransition transition: graph.getModelTransitions()) {
			// Only the builder's ignore-if-already-added call keeps duplicates out; for example,
			// two parallel A→B transitions give a single A→B edge.
			builder.addTransitionOrIgnoreIfAlreadyAdded(transition.getSource(), transition.getDestination());
		}
		
		return builder.build();
	}
	
	
	/**
	 * Convert a directed model to an undirected model
	 */
	public static MultiGraphModel digraphAsGraph(DiGraphModelInterface digraph) {
		MultiGraphModel.ImmutableBuilder builder = new MultiGraphModel.ImmutableBuilder();
		
		for(DiGraphTransition transition: digraph.getModelTransitions()) {
			transition.getLocations();
			throw new RuntimeException("TODO");
		}
		
		return builder.build();
	}
	
	public static <T extends ModelDirectedTransition<GraphLocation>> MultiGraphModel convertDirectedAutomatonToUndirectedGraph(ModelDirectedGraph<GraphLocation, T> directedModel) {
		MultiGraphModel.ImmutableBuilder builder = new MultiGraphModel.ImmutableBuilder();
		
		for(T transition: directedModel.getModelTransitions()) {
			Pair<GraphLocation, GraphLocation> locations = transition.getLocations();
			
			// Nothing is deduplicated here: each transition gives one addTransition call, with
			// value0 then value1 of its location pair.
			builder.addTransition(locations.getValue0(), locations.getValue1());
		}
		
		return builder.build();
	}
	
	public static <DT extends ModelDirectedTransition<GraphLocation>> DagModel digraph2sccDag(ModelDirectedGraph<GraphLocation, DT> digraph) {
		// The SCC search starts from whichever location the iterator yields first; on a graph with
		// no locations, next() throws NoSuchElementException.
		GraphLocation startLocation = digraph.getLocations().iterator().next(); // TODO use start location iff exists
		HashSet<HashSet<GraphLocation>> sccs = DetermineSCC.execute(digraph, startLocation);
		
		HashMap<GraphLocation, GraphLocation> location2DagLocation = new HashMap<GraphLocation, GraphLocation>();
		for(var scc: sccs) {
			// All members of one component share one new location, named by the component set's
			// toString, whose element order follows HashSet iteration.
			GraphLocation dagLocation = new GraphLocation(scc.toString());
			for(var location: scc) {
				location2DagLocation.put(location, dagLocation);
			}
		}
		
		DagModel.ImmutableBuilder builder = new DagModel.ImmutableBuilder();
		
		for(DT transition: digraph.getModelTransitions()) {
			// A transition between two locations of the same component maps to that component's
			// location at both ends, which gives a self-loop.
			var src = location2DagLocation.get(transition.getSource());
			var dst = location2DagLocation.get(transition.getDestination());
			builder.addTransition(src, dst);
		}
		
		return null;
	}
}
