package statemachine.model.efsm.ia;

/**
 * Used for non-deterministic ia state machines i.e. IA state machines with non-deterministic transitions
 */
public class IaNonDetModel extends IaBaseModel implements IaModel {
	public static final class ImmutableBuilder extends IaBaseModel.ImmutableBuilder {
		@Override
		public IaNonDetModel build() {
			super.baseBuild();
			return new IaNonDetModel(this);
		}
	}

	private IaNonDetModel(ImmutableBuilder builder) {
		super(builder);
	}

	/**
	 * Converts any IaModel to this type through a fresh builder, so each call yields a separate
	 * model.
	 */
	public static IaNonDetModel fromIAModel(IaModel model) {
		ImmutableBuilder builder = new ImmutableBuilder();
		builder.addFromIaModel(model);
		return builder.build();
	}
}
