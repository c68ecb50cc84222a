package statemachine.model.graphs.digraph;

/**
 * A simple digraph: no self-loops and at most one transition for an ordered pair of source and
 * destination.
 */
public class SimpleDiGraphModel extends DiGraphBaseModel {

	private SimpleDiGraphModel(ImmutableBuilder builder) {
		super(builder);
	}

	public static final class ImmutableBuilder extends DiGraphBaseModel.ImmutableBuilder<SimpleDiGraphModel> {
		{
			allowParallel = false;
			allowSelfLoops = false;
		}

		@Override
		public SimpleDiGraphModel build() {
			super.baseBuild();
			return new SimpleDiGraphModel(this);
		}
	}

}
