package statemachine.model.graphs.graph;

import java.util.HashSet;
import java.util.Map;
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

		private void check(GraphLocation one, GraphLocation two) {
			if (one.equals(two)) {
				throw new RuntimeException("error in SimpleGraphModel model; no self-loops allowed; use a MultiGraphModel instead.");
			}
			if (!locationPairs.add(Set.of(one, two))) {
				throw new RuntimeException("error in SimpleGraphModel model; no two transitions between the same locations allowed; use a MultiGraphModel instead.");
			}
		}

		@Override
		public ImmutableBuilder addTransition(GraphLocation one, GraphLocation two) {
			check(one, two);
			super.addTransition(one, two);
			return this;
		}
		@Override
		public ImmutableBuilder addTransition(GraphTransition transition) {
			Pair<GraphLocation, GraphLocation> pair = transition.getLocations();
			check(pair.getValue0(), pair.getValue1());
			super.addTransition(transition);
			return this;
		}
		@Override
		public ImmutableBuilder addTransition(GraphLocation one, GraphLocation two, Map<String, String> attributes) {
			check(one, two);
			super.addTransition(one, two, attributes);
			return this;
		}
	}

}
