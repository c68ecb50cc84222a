package statemachine.model.elements.action;

import org.eclipse.jdt.annotation.NonNullByDefault;

import statemachine.interfaces.model.actionmarkers.ModelHiddenAction;

/**
 * A hidden action of a model with parameter names instead of values, e.g. a(x,y).
 */
@NonNullByDefault
public final class SymbolicHiddenAction extends BaseSymbolicAction<DataHiddenActionType> implements ModelHiddenAction {

	public SymbolicHiddenAction(DataHiddenActionType type, Iterable<String> symbolicParameters) {
		super(type, symbolicParameters);
	}
}
