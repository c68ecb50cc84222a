/*
 * A directed transition between Moore locations whose action is an output; getOutput returns the
 * action kept by the base class. Besides the output-transition interface, it carries the
 * SystemTriggeredOutputTransition marker, which the input and hidden variants lack.
 */
package statemachine.model.elements.transition;

import org.eclipse.jdt.annotation.NonNullByDefault;

import statemachine.interfaces.model.transitions.ModelOutputTransition;
import statemachine.interfaces.system.transitionmarkers.SystemTriggeredOutputTransition;
import statemachine.model.elements.action.OutputAction;
import statemachine.model.elements.location.MooreLocationState;

@NonNullByDefault
public class OutputMooreTransition extends BaseActionTransition<OutputAction, MooreLocationState> implements ModelOutputTransition<OutputAction, MooreLocationState>, SystemTriggeredOutputTransition {

	public OutputMooreTransition(MooreLocationState source, MooreLocationState destination, OutputAction action) {
		super(source, destination, action);
	}

	/**
	 * Returns the action given to the constructor.
	 */
	@Override
	public OutputAction getOutput() {
		return action;
	}
}
