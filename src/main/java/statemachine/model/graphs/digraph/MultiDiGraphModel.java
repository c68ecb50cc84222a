package statemachine.model.graphs.digraph;

/**
 * Makes no check on location pairs, so many transitions may join the same two locations unless
 * they compare equal as transitions. This is the presentation model that files are read into and
 * written from.
 */
public class MultiDiGraphModel extends DiGraphBaseModel {

	private MultiDiGraphModel(ImmutableBuilder builder) {
		super(builder);
	}

	public static final class ImmutableBuilder extends DiGraphBaseModel.ImmutableBuilder<MultiDiGraphModel> {

		@Override
		public MultiDiGraphModel build() {
			super.baseBuild();
			return new MultiDiGraphModel(this);
		}
	}

}
