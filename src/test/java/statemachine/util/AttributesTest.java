package statemachine.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Map;

import org.junit.jupiter.api.Test;

class AttributesTest {

    @Test
    void toGraphvizString() {
        assertEquals("", new Attributes().toGraphvizString());
        Attributes attributes = new Attributes(Map.of("shape", "circle", "label", "a \"b\" \\\"c\\\"",
                "__dotSourceLine__", "3"));
        // Sorted by key, raw quotes escaped, escapes kept as written, the source line left out.
        assertEquals("label=\"a \\\"b\\\" \\\"c\\\"\" shape=\"circle\"", attributes.toGraphvizString());

        // A copy is independent of the original.
        Attributes copy = new Attributes(attributes);
        copy.put("label", "x");
        assertEquals("a \"b\" \\\"c\\\"", attributes.get("label"));
    }
}
