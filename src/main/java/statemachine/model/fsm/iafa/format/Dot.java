/*
 * Holds the dot-format entry points for IaFa models. The one-argument export delegates to the
 * two-argument form with parallel-transition merging turned off.
 */
package statemachine.model.fsm.iafa.format;

import java.util.List;

import statemachine.model.fsm.iafa.IaFaModel;
import statemachine.model.fsm.iafa.IaFaNonDetModel;

public class Dot {

	public static IaFaNonDetModel importIaFaModel(List<String> lines){
		return null;
	}

	public static List<String> export(IaFaModel model) {
		return export(model, false);
	}

	public static List<String> export(IaFaModel model, boolean mergeParallelTransitions) {
		return null;
	}
}
