package statemachine.model.graphs.digraph;

/**
 * A directed acyclic graph that may have many transitions between the same two locations.
 */
public class MultiDagModel extends DiGraphBaseModel {

	private MultiDagModel(ImmutableBuilder builder) {
		super(builder);
	}

	public static final class ImmutableBuilder extends DiGraphBaseModel.ImmutableBuilder<MultiDagModel> {

		/**
		 * @param verify whether to check that the model has no cycle; throws if it has one
		 */
		public MultiDagModel build(boolean verify) {
			super.baseBuild();
			MultiDagModel model = new MultiDagModel(this);
			return verify ? verifyAcyclic(model) : model;
		}

		@Override
		public MultiDagModel build() {
			return build(true);
		}
	}

}
