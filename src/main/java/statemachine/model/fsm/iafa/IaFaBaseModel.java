package statemachine.model.fsm.iafa;

import statemachine.model.elements.action.OutputAction;
import statemachine.model.elements.location.MooreLocationState;
import statemachine.model.elements.transition.InputMooreTransition;
import statemachine.model.elements.transition.OutputMooreTransition;
import statemachine.model.fsm.iamoore.IaMooreBaseModel;

/**
 * Basic definitions for IA FA, mainly the ACCEPT and REJECT location outputs.
 * 
 */
public abstract class IaFaBaseModel extends IaMooreBaseModel implements IaFaModel {

	public static OutputAction ACCEPT = new OutputAction("ACCEPT");
	public static OutputAction REJECT = new OutputAction("REJECT");

	/**
	 * Add IA FA specific methods to the base class to clean up the construction
	 * of such FAs.
	 */
	public static class ImmutableBuilder extends IaMooreBaseModel.ImmutableBuilder {
		/**
		 * Copies every input and output transition and the start location of the given model;
		 * returns this for chaining.
		 */
		public ImmutableBuilder addFromIaFaModel(IaFaModel model) {
			for (InputMooreTransition trans : model.getModelInputTransitions()) {
				this.addInputTransition(trans.getSource(), trans.getDestination(), trans.getInput());
			}
			for (OutputMooreTransition trans : model.getModelOutputTransitions()) {
				this.addOutputTransition(trans.getSource(), trans.getDestination(), trans.getOutput());
			}
			this.setStartLocation(model.getStartLocation());

			return this;
		}

		@Override
		protected void baseBuild() {
			super.baseBuild();
		}
	}

	protected IaFaBaseModel(ImmutableBuilder builder) {
		super(builder);
	}

	@Override
	public boolean isAccepting(MooreLocationState location) {
		// Compared by reference, so only this exact ACCEPT instance counts; REJECT, any other
		// output, or a separately created OutputAction named "ACCEPT" is not accepting.
		return location.getOutput() == ACCEPT;
	}
}
