package statemachine.model.graphs.digraph;

/**
 * A directed acyclic graph with at most one transition for an ordered pair of source and
 * destination.
 */
public class DagModel extends DiGraphBaseModel {

	private DagModel(ImmutableBuilder builder) {
		super(builder);
	}

	public static final class ImmutableBuilder extends DiGraphBaseModel.ImmutableBuilder<DagModel> {
		{
			allowParallel = false;
		}

		/**
		 * @param verify whether to check that the model has no cycle; throws if it has one
		 */
		public DagModel build(boolean verify) {
			super.baseBuild();
			DagModel model = new DagModel(this);
			return verify ? verifyAcyclic(model) : model;
		}

		@Override
		public DagModel build() {
			return build(true);
		}
	}

}
