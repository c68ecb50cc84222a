package statemachine.model.elements.action;

import org.eclipse.jdt.annotation.NonNullByDefault;

import statemachine.interfaces.system.actionmarkers.SystemHiddenAction;

/**
 * A hidden action with concrete parameter values, as sent to or received from a system.
 */
@NonNullByDefault
public final class ConcreteHiddenAction extends BaseConcreteAction implements SystemHiddenAction {

	public ConcreteHiddenAction(DataHiddenActionType type, Iterable<Value> values) {
		super(type, values);
	}

	@Override
	public DataHiddenActionType getType() {
		return (DataHiddenActionType) type;
	}
}
