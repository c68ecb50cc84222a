/*
 * Builds the base model with no determinism checks, so several transitions may share a location
 * and action. fromIAModel copies input and output transitions and the start location, but not
 * hidden transitions.
 */
package statemachine.model.fsm.iamoore;

public class IaMooreNonDetModel extends IaMooreBaseModel {

	public final static class ImmutableBuilder extends IaMooreBaseModel.ImmutableBuilder{

		public IaMooreNonDetModel build(){
			super.baseBuild();
			return new IaMooreNonDetModel(this);
		}
	}
	
	private IaMooreNonDetModel(ImmutableBuilder builder){
		super(builder);
	}

	public static IaMooreNonDetModel fromIAModel(IaMooreModel model){
		ImmutableBuilder builder = new ImmutableBuilder();
		builder.addFromIaMooreModel(model);
		return builder.build();
	}
}
