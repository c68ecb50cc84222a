/*
 * Base for actions that pair a data action type with concrete parameter values. Both are fixed at
 * construction, and both drive printing, equality and hashing.
 */
package statemachine.model.elements.action;

import com.google.common.collect.ImmutableList;

import org.antlr.symtab.Type;
import org.antlr.symtab.TypedSymbol;
import org.eclipse.jdt.annotation.NonNullByDefault;
import org.eclipse.jdt.annotation.Nullable;

@NonNullByDefault
public abstract class BaseConcreteAction implements TypedSymbol {

	protected final Type type;			// actionType of this DataAction Symbol
	protected final ImmutableList<Value> parameterValues;// parameter values of this DataAction Symbol

	/**
	 * Rejects any type that is not a BaseDataActionType, so every instance's type declares
	 * parameter types.
	 */
	public BaseConcreteAction(Type actionType, Iterable<Value> values) {
		if (!(actionType instanceof BaseDataActionType))
			throw new IllegalArgumentException("type must be a DataAction type");

		this.type = actionType;
		// Copied into an immutable list, so later changes to the caller's iterable cannot alter
		// this action.
		this.parameterValues = ImmutableList.copyOf(values);
	}

	@Override
	public void setType(@Nullable Type type) {
		// The type field is final, so replacing it is always refused.
		throw new UnsupportedOperationException();
	}


	/** all parameter values of this action */
	public ImmutableList<Value> getArgumentValues() {
		return parameterValues;
	}

	@Override
	public String toString() {
		// Prints the type name followed directly by the list's bracketed form, with no separator.
		return type.getName() + parameterValues;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((parameterValues == null) ? 0 : parameterValues.hashCode());
		result = prime * result + ((type == null) ? 0 : type.hashCode());
		return result;
	}

	@Override
	public boolean equals(@Nullable Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Requires the exact same class, so instances of two different subclasses never compare
		// equal.
		if (getClass() != obj.getClass())
			return false;
		BaseConcreteAction other = (BaseConcreteAction) obj;

		// check parameter values
		if (!parameterValues.equals(other.parameterValues))
			return false;

		// check type
		if (!type.equals(other.type))
			return false;

		return true;
	}
}
