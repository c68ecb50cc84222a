package statemachine.model.elements.action;

import org.eclipse.jdt.annotation.NonNullByDefault;

import statemachine.interfaces.system.actionmarkers.SystemOutput;

/**
 * A output action with concrete parameter values, as sent to or received from a system.
 */
@NonNullByDefault
public final class ConcreteOutputAction extends BaseConcreteAction implements SystemOutput {

	public ConcreteOutputAction(DataOutputActionType type, Iterable<Value> values) {
		super(type, values);
	}

	@Override
	public DataOutputActionType getType() {
		return (DataOutputActionType) type;
	}
}
