package statemachine.model.graphs.digraph;

import org.javatuples.Pair;

import statemachine.model.elements.location.GraphLocation;

/**
 * Only one transition is allowed for an ordered pair of source and destination, so a->b and b->a
 * are both accepted, but a second a->b throws. Self-loops are allowed.
 */
public class DiGraphModel extends DiGraphBaseModel {

	private DiGraphModel(ImmutableBuilder builder) {
		super(builder);
	}

	public static final class ImmutableBuilder extends DiGraphBaseModel.ImmutableBuilder<DiGraphModel> {
		{
			allowParallel = false;
		}

		/**
		 * Adds the transition unless one with the same source and destination was added before.
		 */
		public ImmutableBuilder addTransitionOrIgnoreIfAlreadyAdded(GraphLocation src, GraphLocation dst) {
			if (!locationPairs.contains(new Pair<>(src, dst))) {
				addTransition(src, dst);
			}
			return this;
		}

		@Override
		public DiGraphModel build() {
			super.baseBuild();
			return new DiGraphModel(this);
		}
	}

}
