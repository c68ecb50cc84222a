/*
 * Builds an undirected graph model that refuses self-loops and a second transition between the
 * same two locations, in either order. Each transition is checked as it is added, before the base
 * builder records it, and build runs the base build step and wraps the builder in a new model.
 */
package statemachine.model.graphs.graph;

import java.util.HashSet;
import java.util.Set;

import org.javatuples.Pair;

import statemachine.model.elements.location.GraphLocation;
import statemachine.model.elements.transition.GraphTransition;

/**
 * A simple graph: no self-loops and at most one transition between two locations, in either order.
 */
public class SimpleGraphModel extends GraphBaseModel {

	private SimpleGraphModel(ImmutableBuilder builder) {
		super(builder);
	}

	public static final class ImmutableBuilder extends GraphBaseModel.ImmutableBuilder {
		// unordered pairs of locations already joined by a transition
		private HashSet<Set<GraphLocation>> locationPairs = new HashSet<>();

		public SimpleGraphModel build() {
			super.baseBuild();
			return new SimpleGraphModel(this);
		}

		@Override
		public ImmutableBuilder addTransition(GraphTransition transition) {
			Pair<GraphLocation, GraphLocation> pair = transition.getLocations();
			if (pair.getValue0().equals(pair.getValue1())) {
				throw new RuntimeException("error in SimpleGraphModel model; no self-loops allowed; use a MultiGraphModel instead.");
			}
			// Set.of makes the pair unordered, so a-b and b-a share one key, and add returns false
			// when that pair is already present. Set.of throws on two equal elements, so the
			// self-loop check above has to run first.
			if (!locationPairs.add(Set.of(pair.getValue0(), pair.getValue1()))) {
				throw new RuntimeException("error in SimpleGraphModel model; no two transitions between the same locations allowed; use a MultiGraphModel instead.");
			}
			// Reached only when both checks pass, so a refused transition leaves the builder as it
			// was.
			super.addTransition(transition);
			return this;
		}
	}

}
