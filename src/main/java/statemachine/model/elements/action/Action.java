package statemachine.model.elements.action;

import org.eclipse.jdt.annotation.NonNullByDefault;

import statemachine.interfaces.model.actionmarkers.ModelAction;
import statemachine.interfaces.model.actiontypemarkers.ModelActionType;
import statemachine.interfaces.system.actionmarkers.SystemAction;

/**
 * Action of a labelled transition system; it has no direction, so it prints as its bare name.
 */
@NonNullByDefault
public final class Action extends BaseActionType implements SystemAction, ModelAction, ModelActionType {

	public Action(String name) {
		super(name);
	}
}
