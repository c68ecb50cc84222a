package statemachine.model.elements.transition;

import org.eclipse.jdt.annotation.NonNullByDefault;

import statemachine.interfaces.model.transitions.ModelActionTransition;
import statemachine.model.elements.action.Action;
import statemachine.model.elements.location.LocationState;

@NonNullByDefault
public class ActionTransition extends BaseDirectedTransition<LocationState> implements ModelActionTransition<Action, LocationState> {

	private final Action action;

	public ActionTransition(LocationState source, LocationState destination, Action action) {
		super(source, destination);
		this.action = action;
	}

	@Override
	public Action getAction() {
		return action;
	}

	@Override
	public String getLabel() {
		return action.toString();
	}
}
