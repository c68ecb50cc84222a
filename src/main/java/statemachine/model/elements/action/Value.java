package statemachine.model.elements.action;

import java.util.Objects;

import org.antlr.symtab.Type;
import org.eclipse.jdt.annotation.NonNullByDefault;
import org.eclipse.jdt.annotation.Nullable;

/**
 * A data value of a given type, e.g. 3 of type Int; equal when type and value are equal.
 */
@NonNullByDefault
public final class Value {

	private final Type type;
	private final Object value;

	public Value(Type type, Object value) {
		this.type = type;
		this.value = value;
	}

	@Override
	public boolean equals(@Nullable Object obj) {
		return obj instanceof Value && type.equals(((Value) obj).type) && value.equals(((Value) obj).value);
	}

	@Override
	public int hashCode() {
		return Objects.hash(type, value);
	}

	@Override
	public String toString() {
		return value.toString();
	}
}
