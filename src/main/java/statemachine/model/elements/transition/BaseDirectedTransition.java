package statemachine.model.elements.transition;

import java.util.Comparator;
import java.util.Objects;

import org.eclipse.jdt.annotation.NonNullByDefault;
import org.eclipse.jdt.annotation.Nullable;
import org.javatuples.Pair;

import statemachine.interfaces.model.locations.ModelLocation;
import statemachine.interfaces.model.transitions.ModelDirectedTransition;
import statemachine.interfaces.model.transitions.ModelTransition;

/**
 * A transition from a source to a destination location, labelled by its subclass. Transitions are
 * values: equal when of the same class with equal endpoints and label.
 */
@NonNullByDefault
public abstract class BaseDirectedTransition<L extends ModelLocation> implements ModelDirectedTransition<L> {

	private final L source;
	private final L destination;

	protected BaseDirectedTransition(L source, L destination) {
		this.source = source;
		this.destination = destination;
	}

	@Override
	public L getSource() {
		return source;
	}

	@Override
	public L getDestination() {
		return destination;
	}

	@Override
	public Pair<L, L> getLocations() {
		return Pair.with(source, destination);
	}

	/** The destination for the source, otherwise the source. */
	@Override
	public L getOtherLocation(L location) {
		return location.equals(source) ? destination : source;
	}

	/** Orders transitions at a location by label, then by the label of the location at the other end. */
	@Override
	public <T extends ModelTransition<L>> Comparator<T> getCanonicalComparator(L location) {
		return Comparator.comparing((T transition) -> transition.getLabel())
				.thenComparing(transition -> transition.getOtherLocation(location).getLabel());
	}

	@Override
	public boolean equals(@Nullable Object obj) {
		if (obj == null || getClass() != obj.getClass())
			return false;
		BaseDirectedTransition<?> other = (BaseDirectedTransition<?>) obj;
		return source.equals(other.source) && destination.equals(other.destination) && getLabel().equals(other.getLabel());
	}

	@Override
	public int hashCode() {
		return Objects.hash(source, destination, getLabel());
	}

	/** For example "q0 -?a-> q1". */
	@Override
	public String toString() {
		return source + " -" + getLabel() + "-> " + destination;
	}
}
