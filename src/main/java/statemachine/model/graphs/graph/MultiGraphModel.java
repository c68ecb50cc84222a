package statemachine.model.graphs.graph;

import org.eclipse.jdt.annotation.NonNullByDefault;

/**
 * Makes no check on location pairs, so many transitions may join the same two locations unless
 * they compare equal as transitions.
 */
@NonNullByDefault
public class MultiGraphModel extends GraphBaseModel {

	private MultiGraphModel(ImmutableBuilder builder) {
		super(builder);
	}

	/**
	 * creates a new model to convert from other model
	 * @param model the old model to convert to the new one
	 * @return new model
	 */
	public static MultiGraphModel fromGraphModel(GraphModelInterface model) {
		ImmutableBuilder builder = new MultiGraphModel.ImmutableBuilder();
		builder.addFromGraphModel(model);
		return builder.build();
	}

	public static final class ImmutableBuilder extends GraphBaseModel.ImmutableBuilder {
		public MultiGraphModel build() {
			super.baseBuild();
			return new MultiGraphModel(this);
		}
	}

}
