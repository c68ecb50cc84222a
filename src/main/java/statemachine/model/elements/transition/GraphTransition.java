package statemachine.model.elements.transition;

import java.util.Map;

import org.eclipse.jdt.annotation.NonNullByDefault;
import org.eclipse.jdt.annotation.Nullable;
import org.javatuples.Pair;

import statemachine.interfaces.model.transitions.ModelUndirectedTransition;
import statemachine.model.elements.location.GraphLocation;
import statemachine.util.Attributes;

/**
 * An undirected edge with its own mutable attributes. Equal when the attributes are equal and the
 * endpoints are equal in either order; the hash uses only the endpoints.
 */
@NonNullByDefault
public class GraphTransition implements ModelUndirectedTransition<GraphLocation> {

	private final GraphLocation one;
	private final GraphLocation two;
	private final Attributes attributes;

	public GraphTransition(GraphLocation one, GraphLocation two) {
		this(one, two, Map.of());
	}

	public GraphTransition(GraphLocation one, GraphLocation two, Map<String, String> attributes) {
		this.one = one;
		this.two = two;
		this.attributes = new Attributes(attributes);
	}

	/** The live attributes; changes show in this transition. */
	public Attributes getAttributes() {
		return attributes;
	}

	/** The endpoints in the order given at construction. */
	@Override
	public Pair<GraphLocation, GraphLocation> getLocations() {
		return Pair.with(one, two);
	}

	@Override
	public GraphLocation getOtherLocation(GraphLocation location) {
		return location.equals(one) ? two : one;
	}

	/** The "label" attribute, or "" when there is none. */
	@Override
	public String getLabel() {
		String label = attributes.get("label");
		return label != null ? label : "";
	}

	@Override
	public boolean equals(@Nullable Object obj) {
		if (!(obj instanceof GraphTransition))
			return false;
		GraphTransition other = (GraphTransition) obj;
		return (one.equals(other.one) && two.equals(other.two) || one.equals(other.two) && two.equals(other.one))
				&& attributes.equals(other.attributes);
	}

	@Override
	public int hashCode() {
		return one.hashCode() + two.hashCode();
	}

	@Override
	public String toString() {
		return one + " -- " + two + " " + attributes;
	}
}
