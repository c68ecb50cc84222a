/*
 * A named hidden action that acts as both the system and model hidden action and as its own action
 * type.
 */
package statemachine.model.elements.action;

import org.eclipse.jdt.annotation.NonNullByDefault;

import statemachine.interfaces.model.actionmarkers.ModelHiddenAction;
import statemachine.interfaces.model.actiontypemarkers.ModelHiddenActionType;
import statemachine.interfaces.system.actionmarkers.SystemHiddenAction;

@NonNullByDefault
public final class HiddenAction extends BaseActionType implements SystemHiddenAction, ModelHiddenAction, ModelHiddenActionType {

	public HiddenAction(String name) {
		super(name);
	}

	@Override
	public String toString() {
		// The underscore prefix marks it as hidden; for example, a hidden action named tick prints
		// as _tick.
		return "_" + getName();
	}
}
