package statemachine.model.conversion.serialization.parse.label;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.Map;

import org.junit.jupiter.api.Test;

class IaLabelParserTest {

	@Test
	void prefixPicksTheKindAndAnyOtherStartIsRefused() {
		IaLabelParser parser = new IaLabelParser();
		assertEquals(Map.of("input", "a"), parser.parseLabel(" ?a "));
		assertEquals(Map.of("output", "b"), parser.parseLabel("!b"));
		assertEquals(Map.of("hidden", "c"), parser.parseLabel("_c"));
		assertThrows(RuntimeException.class, () -> parser.parseLabel("a"));
	}
}
