package statemachine.model.elements.transition;

import org.eclipse.jdt.annotation.NonNullByDefault;

import statemachine.interfaces.model.transitions.ModelHiddenTransition;
import statemachine.model.elements.action.HiddenAction;
import statemachine.model.elements.location.MooreLocationState;

@NonNullByDefault
public class HiddenMooreTransition extends BaseDirectedTransition<MooreLocationState> implements ModelHiddenTransition<HiddenAction, MooreLocationState> {

	private final HiddenAction action;

	public HiddenMooreTransition(MooreLocationState source, MooreLocationState destination, HiddenAction action) {
		super(source, destination);
		this.action = action;
	}

	@Override
	public HiddenAction getHiddenAction() {
		return action;
	}

	@Override
	public String getLabel() {
		return action.toString();
	}
}
