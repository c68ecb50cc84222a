package statemachine.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Reading and writing small UTF-8 text files as lists of lines without line terminators.
 */
public class IO {

	private IO() {
	}

	/** @throws UncheckedIOException when the file cannot be read */
	public static List<String> readSmallTextFile(String path) {
		try {
			return Files.readAllLines(Paths.get(path), StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** Writes each line followed by a line terminator. @throws UncheckedIOException when the file cannot be written */
	public static void writeSmallTextFile(List<String> lines, String path) {
		try {
			Files.write(Paths.get(path), lines, StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** Reads the stream to its end; the caller closes it. */
	public static List<String> readLinesFromInputStream(InputStream in) throws IOException {
		try {
			return new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8)).lines().collect(Collectors.toList());
		} catch (UncheckedIOException e) {
			throw e.getCause();
		}
	}
}
