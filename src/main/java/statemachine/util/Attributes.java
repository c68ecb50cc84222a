package statemachine.util;

import java.util.Map;
import java.util.StringJoiner;
import java.util.TreeMap;

import org.eclipse.jdt.annotation.NonNullByDefault;
import org.eclipse.jdt.annotation.Nullable;

/**
 * Mutable string attributes of a presentation model element, kept sorted by key so that they are
 * always written in the same order. Values are stored as written in DOT, escapes included.
 */
@NonNullByDefault
public class Attributes {

	/** Internal key holding the DOT source line of an element; it is never written out. */
	private static final String SOURCE_LINE = "__dotSourceLine__";

	private final Map<String, String> map = new TreeMap<>();

	public Attributes() {
	}

	public Attributes(Map<String, String> attributes) {
		map.putAll(attributes);
	}

	/** A copy of the given attributes. */
	public Attributes(Attributes attributes) {
		this(attributes.map);
	}

	/** The value for the key, or null when absent. */
	public @Nullable String get(String key) {
		return map.get(key);
	}

	public void put(String key, String value) {
		map.put(key, value);
	}

	/** The live map. */
	public Map<String, String> getMap() {
		return map;
	}

	/**
	 * The attributes as written between brackets in DOT, e.g. {@code label="a" shape="circle"}, or
	 * "" when there are none. Quotes not yet escaped are escaped.
	 */
	public String toGraphvizString() {
		StringJoiner joiner = new StringJoiner(" ");
		map.forEach((key, value) -> {
			if (!key.equals(SOURCE_LINE))
				joiner.add(key + "=\"" + value.replaceAll("(?<!\\\\)\"", "\\\\\"") + "\"");
		});
		return joiner.toString();
	}

	@Override
	public boolean equals(@Nullable Object obj) {
		return obj instanceof Attributes && map.equals(((Attributes) obj).map);
	}

	@Override
	public int hashCode() {
		return map.hashCode();
	}

	@Override
	public String toString() {
		return map.toString();
	}
}
