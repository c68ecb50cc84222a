/*
 * Builds IA FA models that may be nondeterministic; construction runs only the shared base build,
 * with no per-location determinism check.
 */
package statemachine.model.fsm.iafa;

/**
 * Nondeterministic IA FA model.
 * 
 */
public class IaFaNonDetModel extends IaFaBaseModel {

	public static final class ImmutableBuilder extends IaFaBaseModel.ImmutableBuilder {

		public IaFaNonDetModel build() {
			super.baseBuild();

			return new IaFaNonDetModel(this);
		}
	}

	private IaFaNonDetModel(ImmutableBuilder builder) {
		super(builder);
	}

	public static IaFaNonDetModel fromIaFaModel(IaFaModel model) {
		IaFaNonDetModel.ImmutableBuilder builder = new IaFaNonDetModel.ImmutableBuilder();
		builder.addFromIaFaModel(model);

		return builder.build();
	}
}
