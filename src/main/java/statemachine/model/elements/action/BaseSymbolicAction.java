/*
 * Represents an action symbol by its action type and a list of parameter names instead of values.
 * Both are fixed after construction. Equality and hashing use the type and the names, while
 * ordering looks at the type name only.
 */
package statemachine.model.elements.action;

import com.google.common.collect.ImmutableList;

import java.util.LinkedList;

import org.antlr.symtab.Type;
import org.antlr.symtab.TypedSymbol;
import org.eclipse.jdt.annotation.NonNullByDefault;
import org.eclipse.jdt.annotation.Nullable;

@NonNullByDefault
public class BaseSymbolicAction<T extends Type> implements TypedSymbol, Comparable<BaseSymbolicAction> {

	protected final T type;			// actionType of this DataAction Symbol
	protected final ImmutableList<String> symbolicParameters;// parameter names (empty if none)

	public BaseSymbolicAction(T actionType) {
		// With no names given, the action has an empty parameter list.
		this(actionType, new LinkedList<>());
	}

	public BaseSymbolicAction(T actionType, Iterable<String> symbolicParameters) {
		this.type = actionType;
		// Copied into an immutable list, so the caller's iterable can change later without
		// affecting this action.
		this.symbolicParameters = ImmutableList.copyOf(symbolicParameters);
	}

	/** parameter names of this action */
	public ImmutableList<String> getSymbolicParameters() {
		return symbolicParameters;
	}

	/** Get actionType of this action symbol. */
	@Override
	public T getType() {
		return type;
	}

	@Override
	public void setType(@Nullable Type type) {
		// The type field is final, so setting it is always refused.
		throw new UnsupportedOperationException();
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((symbolicParameters == null) ? 0 : symbolicParameters.hashCode());
		result = prime * result + ((type == null) ? 0 : type.hashCode());
		return result;
	}

	@Override
	public boolean equals(@Nullable Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		BaseSymbolicAction other = (BaseSymbolicAction) obj;

		// check symbolicParameters
		if (!symbolicParameters.equals(other.symbolicParameters))
			return false;

		// check type
		if (!type.equals(other.type))
			return false;

		return true;
	}

	public String asString() {
		String joined = String.join(",", symbolicParameters);
		// Example: a type named send with parameters x and y gives send(x,y); with no parameters
		// it gives send().
		return type.getName() + "(" + joined + ")";
	}

	@Override
	public String toString() {
		return asString();
	}

	@Override
	public int compareTo(BaseSymbolicAction other) {
		// Compares type names only, so two actions whose names match but whose parameter lists
		// differ return 0 here even though equals returns false.
		return type.getName().compareTo(other.getType().getName());
	}
}
