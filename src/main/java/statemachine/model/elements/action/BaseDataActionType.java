package statemachine.model.elements.action;

import java.util.List;

import org.antlr.symtab.Type;
import org.eclipse.jdt.annotation.NonNullByDefault;

@NonNullByDefault
public abstract class BaseDataActionType extends BaseActionType {
	// The data parameter types of this actionType
	protected final List<Type> parameterTypes;

	protected BaseDataActionType(String name, List<Type> parameterTypes) {
		super(name);

		// Stored as given, not copied; changing this list later changes equals, hashCode and
		// ordering.
		this.parameterTypes = parameterTypes;
	}

	/**
	 * All parameterTypes of the DataValues
	 */
	public List<Type> getParameterTypes() {
		return parameterTypes;
	}

	@Override
	public boolean equals(final Object o) {
		// Requires an exact class match, so subclasses with equal name and parameters are still
		// unequal.
		if (o == null || this.getClass() != o.getClass()) {
			return false;
		}
		if (!super.equals(o)) {
			return false;
		}
		final BaseDataActionType that = (BaseDataActionType) o;
		return this.getParameterTypes().equals(that.getParameterTypes());
	}

	@Override
	public int hashCode() {
		int result = super.hashCode();
		result = 31 * result + this.getParameterTypes().hashCode();
		return result;
	}

	public String asString() {
		return getName() + parameterTypes;
	}

	@Override
	public String toString() {
		return asString();
	}

	@SuppressWarnings("null")
	@Override
	public int compareTo(final BaseActionType other) {
		// Types of different classes throw ClassCastException instead of being ordered against
		// each other.
		if (!this.getClass().equals(other.getClass()))
			throw new ClassCastException((
					"Cannot compare " + this.getClass().getSimpleName()
							+ " with " + other.getClass().getSimpleName()));
		// The base ordering decides first; parameter types only break ties.
		final int result = super.compareTo(other);
		if (result != 0)
			return result;
		final BaseDataActionType castedOther = (BaseDataActionType) other;
		// Same name comparison
		// Comparison of parameterTypes (based on their names), until a differing parameter is found or one of the parameter lists is fully compared
		// If all compared parameters are equal, the shorter list comes first
		int stringCompare;
		final int len1 = this.parameterTypes.size();
		final int len2 = castedOther.parameterTypes.size();
		final int lim = Math.min(len1, len2);

		int k = 0;
		while (k < lim)
		{
			stringCompare = this.parameterTypes.get(k).getName()
							.compareTo(castedOther.parameterTypes.get(k).getName());
			if (stringCompare != 0)
				return stringCompare;
			k++;
		}
		// All shared positions matched, so the shorter list sorts first: a[Int] comes before
		// a[Int, Bool].
		return Integer.compare(len1, len2);
	}
}
