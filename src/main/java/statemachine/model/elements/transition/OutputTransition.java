/*
 * A directed transition between plain locations whose action is an output; getOutput returns the
 * stored action. It also carries the SystemTriggeredOutputTransition marker, which the input and
 * hidden variants do not.
 */
package statemachine.model.elements.transition;

import org.eclipse.jdt.annotation.NonNullByDefault;

import statemachine.interfaces.model.transitions.ModelOutputTransition;
import statemachine.interfaces.system.transitionmarkers.SystemTriggeredOutputTransition;
import statemachine.model.elements.action.OutputAction;
import statemachine.model.elements.location.LocationState;

@NonNullByDefault
public class OutputTransition extends BaseActionTransition<OutputAction, LocationState> implements ModelOutputTransition<OutputAction, LocationState>, SystemTriggeredOutputTransition {

	public OutputTransition(LocationState source, LocationState destination, OutputAction action) {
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
