package statemachine.model.graphs.graph;

import java.util.HashSet;

import org.javatuples.Pair;

import statemachine.model.elements.location.GraphLocation;

public class GraphModel extends GraphBaseModel {

	private GraphModel(ImmutableBuilder builder) {
		super(builder);
	}

	/**
	 * creates a new model to convert from other model
	 * 	only one transition is allowed for a unique combination of source and destination locations
	 * @param model the old model to convert to the new one
	 * @return new model
	 */
	public static GraphModel fromGraphModel(GraphModelInterface model) {
		ImmutableBuilder builder = new GraphModel.ImmutableBuilder();
		// Throws if the source model has two transitions with the same ordered pair of locations,
		// since addTransition is the overridden one.
		builder.addFromGraphModel(model);
		return builder.build();
	}

	/**
	 * Pairs are ordered, so a->b and b->a are both accepted, but a second a->b throws.
	 */
	public static final class ImmutableBuilder extends GraphBaseModel.ImmutableBuilder {
		// only one transition is allowed for a unique (ordered) combination of source and destination locations
		private HashSet<Pair<GraphLocation, GraphLocation>> locationPairs = new HashSet<>();

		public GraphModel build() {
			super.baseBuild();
			return new GraphModel(this);
		}

		@Override
		public ImmutableBuilder addTransition(GraphLocation src, GraphLocation dst) {
			Pair<GraphLocation, GraphLocation> pair = new Pair<>(src, dst);
			// The check is only made in this two-location overload.
			if (locationPairs.contains(pair)) {
				// used transition(src, dst)
				// cannot add this transition
				throw new RuntimeException("error in GraphModel model; no two transitions with same source and destination allowed; use a MultiGraphModel instead.");
			} 
			locationPairs.add(pair);
			super.addTransition(src, dst);
			return this;
		}
	}

}
