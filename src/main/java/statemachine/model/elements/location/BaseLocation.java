package statemachine.model.elements.location;

import java.util.Comparator;

import org.eclipse.jdt.annotation.NonNullByDefault;
import org.eclipse.jdt.annotation.Nullable;

import statemachine.interfaces.model.locations.ModelLocation;

/**
 * A location identified by its id. Locations of any kind are ordered by id; equality also
 * requires the same class. Subclasses add their content to equals, the hash stays the id's.
 */
@NonNullByDefault
public abstract class BaseLocation implements ModelLocation {

	private final String id;

	protected BaseLocation(String id) {
		this.id = id;
	}

	@Override
	public String getId() {
		return id;
	}

	/** The id, unless a subclass has a label that does not depend on it. */
	@Override
	public String getLabel() {
		return id;
	}

	@Override
	public int compareTo(ModelLocation other) {
		return id.compareTo(other.getId());
	}

	/** Orders locations by label, so the order does not depend on their ids. */
	@Override
	public <L extends ModelLocation> Comparator<L> getCanonicalComparator() {
		return Comparator.comparing((L location) -> location.getLabel());
	}

	@Override
	public boolean equals(@Nullable Object obj) {
		return obj != null && getClass() == obj.getClass() && id.equals(((BaseLocation) obj).id);
	}

	@Override
	public int hashCode() {
		return id.hashCode();
	}

	@Override
	public String toString() {
		return id;
	}
}
