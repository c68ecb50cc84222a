package statemachine.model.elements.transition;

import java.util.Map;
import java.util.Objects;

import org.eclipse.jdt.annotation.NonNullByDefault;
import org.eclipse.jdt.annotation.Nullable;

import statemachine.model.elements.location.GraphLocation;
import statemachine.util.Attributes;

/**
 * An edge of a presentation model, with its own copy of mutable attributes. Equal when endpoints
 * and attributes are equal; the hash uses only the endpoints, so changing the attributes of a
 * transition in a hashed set does not lose it.
 */
@NonNullByDefault
public class DiGraphTransition extends BaseDirectedTransition<GraphLocation> implements Comparable<DiGraphTransition> {

	private final Attributes attributes;

	public DiGraphTransition(GraphLocation source, GraphLocation destination) {
		this(source, destination, new Attributes());
	}

	public DiGraphTransition(GraphLocation source, GraphLocation destination, Map<String, String> attributes) {
		this(source, destination, new Attributes(attributes));
	}

	public DiGraphTransition(GraphLocation source, GraphLocation destination, Attributes attributes) {
		super(source, destination);
		this.attributes = new Attributes(attributes);
	}

	/** The live attributes; changes show in this transition. */
	public Attributes getAttributes() {
		return attributes;
	}

	/**
	 * The "label" attribute, or else all attributes as Graphviz writes them, so that the canonical
	 * order tells transitions of automata apart by their input, output or action.
	 */
	@Override
	public String getLabel() {
		String label = attributes.get("label");
		return label != null ? label : attributes.toGraphvizString();
	}

	/** Orders by source id, destination id, then the attributes as Graphviz writes them. */
	@Override
	public int compareTo(DiGraphTransition other) {
		int result = getSource().compareTo(other.getSource());
		if (result == 0)
			result = getDestination().compareTo(other.getDestination());
		return result != 0 ? result : attributes.toGraphvizString().compareTo(other.attributes.toGraphvizString());
	}

	@Override
	public boolean equals(@Nullable Object obj) {
		return obj instanceof DiGraphTransition && getSource().equals(((DiGraphTransition) obj).getSource())
				&& getDestination().equals(((DiGraphTransition) obj).getDestination())
				&& attributes.equals(((DiGraphTransition) obj).attributes);
	}

	@Override
	public int hashCode() {
		return Objects.hash(getSource(), getDestination());
	}

	@Override
	public String toString() {
		return getSource() + " -> " + getDestination() + " " + attributes;
	}
}
