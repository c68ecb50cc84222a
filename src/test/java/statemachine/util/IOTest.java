package statemachine.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class IOTest {

    @Test
    void linesRoundTrip(@TempDir Path dir) throws IOException {
        String file = dir.resolve("g.dot").toString();
        List<String> lines = List.of("digraph g {", "", "    q0 -> q1 [label=\"ä\"];", "}");
        IO.writeSmallTextFile(lines, file);
        assertEquals(lines, IO.readSmallTextFile(file));
        assertThrows(UncheckedIOException.class, () -> IO.readSmallTextFile(dir.resolve("missing").toString()));
        assertEquals(List.of("a", "b"), IO.readLinesFromInputStream(new ByteArrayInputStream("a\r\nb\n".getBytes(StandardCharsets.UTF_8))));
    }
}
