package statemachine.model.elements.action;

import org.eclipse.jdt.annotation.NonNullByDefault;

import statemachine.interfaces.model.actionmarkers.ModelOutput;

/**
 * A output action of a model with parameter names instead of values, e.g. a(x,y).
 */
@NonNullByDefault
public final class SymbolicOutputAction extends BaseSymbolicAction<DataOutputActionType> implements ModelOutput {

	public SymbolicOutputAction(DataOutputActionType type, Iterable<String> symbolicParameters) {
		super(type, symbolicParameters);
	}
}
