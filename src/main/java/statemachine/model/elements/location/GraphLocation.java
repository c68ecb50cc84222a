package statemachine.model.elements.location;

import java.util.Map;

import org.eclipse.jdt.annotation.NonNullByDefault;

import statemachine.util.Attributes;

/**
 * A node of a presentation model, with mutable attributes. Equal to any GraphLocation with the
 * same id, whatever the attributes.
 */
@NonNullByDefault
public class GraphLocation extends BaseLocation {

	private final Attributes attributes;

	public GraphLocation(String id) {
		super(id);
		this.attributes = new Attributes();
	}

	public GraphLocation(String id, Map<String, String> attributes) {
		super(id);
		this.attributes = new Attributes(attributes);
	}

	/** The live attributes; changes show in this location. */
	public Attributes getAttributes() {
		return attributes;
	}

	/**
	 * The "label" attribute, or else all attributes as Graphviz writes them; never the id, so the
	 * canonical order does not depend on ids.
	 */
	@Override
	public String getLabel() {
		String label = attributes.get("label");
		return label != null ? label : attributes.toGraphvizString();
	}

	@Override
	public GraphLocation withId(String newId) {
		return new GraphLocation(newId, attributes.getMap());
	}
}
