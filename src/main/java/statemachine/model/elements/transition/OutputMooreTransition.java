package statemachine.model.elements.transition;

import org.eclipse.jdt.annotation.NonNullByDefault;

import statemachine.interfaces.model.transitions.ModelOutputTransition;
import statemachine.interfaces.system.transitionmarkers.SystemTriggeredOutputTransition;
import statemachine.model.elements.action.OutputAction;
import statemachine.model.elements.location.MooreLocationState;

@NonNullByDefault
public class OutputMooreTransition extends BaseDirectedTransition<MooreLocationState> implements ModelOutputTransition<OutputAction, MooreLocationState>, SystemTriggeredOutputTransition {

	private final OutputAction action;

	public OutputMooreTransition(MooreLocationState source, MooreLocationState destination, OutputAction action) {
		super(source, destination);
		this.action = action;
	}

	@Override
	public OutputAction getOutput() {
		return action;
	}

	@Override
	public String getLabel() {
		return action.toString();
	}
}
