package statemachine.model.fsm.ia.conversion;

import statemachine.model.elements.action.Action;
import statemachine.model.elements.transition.HiddenTransition;
import statemachine.model.elements.transition.InputTransition;
import statemachine.model.elements.transition.OutputTransition;
import statemachine.model.fsm.ia.IaModel;
import statemachine.model.fsm.lts.LtsNonDetModel;

/**
 * Converts an IA into an LTS over one alphabet.
 */
public class LtsZip {

	/**
	 * Each transition keeps its locations; its action is named with the IA label prefix: input "a"
	 * becomes "?a", output "a" becomes "!a" and hidden "a" becomes "_a".
	 */
	public static LtsNonDetModel zipIa2Lts(IaModel model) {
		LtsNonDetModel.ImmutableBuilder builder = new LtsNonDetModel.ImmutableBuilder();
		for (InputTransition trans : model.getModelInputTransitions()) {
			builder.addTransition(trans.getSource(), trans.getDestination(), new Action("?" + trans.getInput().getName()));
		}
		for (OutputTransition trans : model.getModelOutputTransitions()) {
			builder.addTransition(trans.getSource(), trans.getDestination(), new Action("!" + trans.getOutput().getName()));
		}
		for (HiddenTransition trans : model.getModelHiddenTransitions()) {
			builder.addTransition(trans.getSource(), trans.getDestination(), new Action("_" + trans.getHiddenAction().getName()));
		}
		builder.setStartLocation(model.getStartLocation());
		return builder.build();
	}
}
