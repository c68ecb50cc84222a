package statemachine.model.elements.action;

import java.util.List;

import org.antlr.symtab.Type;
import org.eclipse.jdt.annotation.NonNullByDefault;

import statemachine.interfaces.model.actiontypemarkers.ModelOutputType;

/**
 * The type of a data output action: its name and the types of its parameters.
 */
@NonNullByDefault
public final class DataOutputActionType extends BaseDataActionType implements ModelOutputType, Type {

	public DataOutputActionType(String name, List<Type> parameterTypes) {
		super(name, parameterTypes);
	}

	/** Action types are not registered in a symbol table's type list. */
	@Override
	public int getTypeIndex() {
		return -1;
	}
}
