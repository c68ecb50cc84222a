/*
 * Writes three small DOT texts to the temp directory and checks the type ModelTypeDetector.detect
 * reports: a start marker with a doublecircle shape gives FA, the strict graph keyword gives
 * GRAPH, and a digraph without a start marker gives DIGRAPH.
 */
package statemachine.model.conversion.serialization;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ModelTypeDetectorTest {

	@TempDir
	Path dir;

	@Test
	void acceptingShapeMarkerAndGraphKeywordDecide() throws IOException {
		String start = "digraph g {\n  __start0 [label=\"\" shape=none]\n  __start0 -> a\n";
		Map<ModelType, String> files = Map.of(
				ModelType.FA, start + "  a [label=\"a\" shape=doublecircle]\n  a -> b [label=\"x\"]\n}\n",
				ModelType.GRAPH, "strict graph g {\n  a -- b\n}\n",
				ModelType.DIGRAPH, "digraph g {\n  a -> b [label=\"x\"]\n}\n");
		for (Map.Entry<ModelType, String> file : files.entrySet()) {
			// Files are named after the enum constant, so each case gets its own file.
			Path path = dir.resolve(file.getKey() + ".dot");
			Files.writeString(path, file.getValue());
			assertEquals(file.getKey(), ModelTypeDetector.detect(path.toString()));
		}
	}
}
