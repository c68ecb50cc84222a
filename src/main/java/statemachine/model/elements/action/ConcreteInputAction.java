package statemachine.model.elements.action;

import org.eclipse.jdt.annotation.NonNullByDefault;

import statemachine.interfaces.system.actionmarkers.SystemInput;

/**
 * A input action with concrete parameter values, as sent to or received from a system.
 */
@NonNullByDefault
public final class ConcreteInputAction extends BaseConcreteAction implements SystemInput {

	public ConcreteInputAction(DataInputActionType type, Iterable<Value> values) {
		super(type, values);
	}

	@Override
	public DataInputActionType getType() {
		return (DataInputActionType) type;
	}
}
