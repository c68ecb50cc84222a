package statemachine.model.elements.action;

import org.eclipse.jdt.annotation.NonNullByDefault;

import statemachine.interfaces.model.actionmarkers.ModelInput;

/**
 * A input action of a model with parameter names instead of values, e.g. a(x,y).
 */
@NonNullByDefault
public final class SymbolicInputAction extends BaseSymbolicAction<DataInputActionType> implements ModelInput {

	public SymbolicInputAction(DataInputActionType type, Iterable<String> symbolicParameters) {
		super(type, symbolicParameters);
	}
}
