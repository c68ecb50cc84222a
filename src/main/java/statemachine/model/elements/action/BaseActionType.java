package statemachine.model.elements.action;

import org.eclipse.jdt.annotation.NonNullByDefault;
import org.eclipse.jdt.annotation.Nullable;

/**
 * A named action. Actions are values: equal when of the same class with the same name, ordered by
 * name (then by class name, so actions of different kinds with one name stay apart).
 */
@NonNullByDefault
public abstract class BaseActionType implements Comparable<BaseActionType> {

	private final String name;

	protected BaseActionType(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	@Override
	public int compareTo(BaseActionType other) {
		int result = name.compareTo(other.name);
		return result != 0 ? result : getClass().getName().compareTo(other.getClass().getName());
	}

	@Override
	public boolean equals(@Nullable Object obj) {
		return obj != null && getClass() == obj.getClass() && name.equals(((BaseActionType) obj).name);
	}

	@Override
	public int hashCode() {
		return name.hashCode();
	}

	@Override
	public String toString() {
		return name;
	}
}
