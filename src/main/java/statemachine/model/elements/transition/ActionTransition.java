/*
 * Directed transition between finite-state locations, labelled by one plain action whose name
 * serves as the label used for equality, hashing and printing.
 */
package statemachine.model.elements.transition;

import org.eclipse.jdt.annotation.NonNullByDefault;

import statemachine.interfaces.model.transitions.ModelActionTransition;
import statemachine.model.elements.action.Action;
import statemachine.model.elements.location.LocationState;

@NonNullByDefault
public class ActionTransition extends BaseActionTransition<Action, LocationState> implements ModelActionTransition<Action, LocationState> {

	public ActionTransition(LocationState source, LocationState destination, Action action) {
		super(source, destination, action);
	}

	@Override
	public Action getAction() {
		return action;
	}
}
