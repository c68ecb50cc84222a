package statemachine.gui.layout;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.function.Consumer;
import java.util.function.Supplier;

import statemachine.gui.AppLog;
import statemachine.gui.AppSettings;
import statemachine.util.IO;

/**
 * Loads a {@link DiagramLayout} - a project's laid-out, numeric-coordinate diagram - from the first available source:
 *
 * <ol>
 * <li><b>{@code <name>.lyt}</b> - the cached layout this application itself wrote (unless the 'Ignore Cached Layout' setting is enabled)</li>
 * <li>the model file itself when it is an {@code .xdot} file - read directly, without invoking {@code dot}</li>
 * <li>otherwise the {@code .dot} model - {@code dot} is run on it to produce the layout, which is then also written as {@code <name>.xdot}</li>
 * </ol>
 * The parsed layout is written to the {@code .lyt} cache afterwards.
 */
public final class LayoutLoader
{
    private LayoutLoader ()
    {
    }

    /**
     * A thread-local side channel for callers that want to learn the {@code dot} subprocess as soon as {@link #load(Path)} starts one
     * (e.g. to be able to call {@code destroy()} on it).
     * Set the listener before calling {@link #load(Path)} on the worker thread and clear it once the call returns;
     * the listener is only invoked when runDot starts a subprocess, never on a cache hit.
     */
    private static final ThreadLocal<Consumer<Process>> processStartedListener = new ThreadLocal<>();

    /**
     * The listener is stored per thread, so it must be set on the same thread that then calls
     * load; a listener set on another thread is never seen by runDot.
     */
    public static void setProcessStartedListener (Consumer<Process> listener)
    {
        processStartedListener.set(listener);
    }

    public static void clearProcessStartedListener ()
    {
        // Removing the entry instead of setting null keeps a reused worker thread from handing a
        // stale listener to a later load on that thread.
        processStartedListener.remove();
    }

    /**
     * Loads the laid-out diagram for the model in {@code modelFile}, using its sibling {@code .lyt} cache if present,
     * or generating the layout via {@code dot} if needed.
     *
     * @param modelFile a {@code .dot} model, or its {@code .xdot} layout
     */
    public static DiagramLayout load (final Path modelFile)
    {
        // The model is read lazily through the supplier, so a cache hit or an .xdot input never
        // reads the model file as DOT source.
        return load(modelFile, () -> readFile(modelFile));
    }

    /**
     * As {@link #load(Path)}, but with an injectable DOT-source supplier. The supplier is only invoked when the {@code .lyt} cache is not used
     * and {@code modelFile} is not an {@code .xdot} file, i.e. when {@code dot} has to be run.
     */
    public static DiagramLayout load (final Path modelFile, final Supplier<String> dotSourceForLayout)
    {
        final Path lytFile = lytPathFor(modelFile);
        // The else belongs to the inner if. With the setting enabled, an existing cache is skipped
        // and then overwritten by the write at the end of this method.
        if (Files.exists(lytFile))
            if (!AppSettings.ignoreLytCache())
            {
                AppLog.log("Reusing cached layout " +lytFile +" (neither 'dot' nor the xdot file were read)");
                return LytFormat.read(lytFile);
            }
            else
                AppLog.log("Ignoring cached layout " +lytFile +" ('Ignore Cached Layout' setting is enabled)");

        final String xdotText;
        if (isXdotFile(modelFile))
        {
            AppLog.log("Reading xdot layout directly from " +modelFile +" (no 'dot' subprocess invoked)");
            xdotText = readFile(modelFile);
        }
        else
        {
            AppLog.log("Running 'dot -Txdot -Gsplines=polyline' to lay out " +modelFile);
            // This is the only place the supplier is called, so its cost is paid only when dot
            // actually runs.
            xdotText = generateXdot(modelFile, dotSourceForLayout.get());
        }

        final DiagramLayout layout = XDotParser.parse(xdotText);
        // The cache is written only after parsing succeeds, so unparsable xdot text never replaces
        // an existing .lyt file.
        LytFormat.write(layout, lytFile);
        return layout;
    }

    /**
     * The {@code .lyt} cache path that goes with {@code modelFile} (same base name, beside it).
     */
    public static Path lytPathFor (final Path modelFile)
    {
        return siblingPathFor(modelFile, ".lyt");
    }

    /**
     * The {@code .xdot} layout path that goes with {@code modelFile} (same base name, beside it).
     */
    public static Path xdotPathFor (final Path modelFile)
    {
        return siblingPathFor(modelFile, ".xdot");
    }

    private static Path siblingPathFor (final Path modelFile, final String suffix)
    {
        final String fileName = modelFile.getFileName().toString();
        final int lastDot = fileName.lastIndexOf('.');
        // Only the last extension is stripped: "a.b.dot" gives "a.b", and "model" with no dot
        // stays "model", so the cache is "a.b.lyt" or "model.lyt".
        final String baseName = (lastDot < 0) ? fileName : fileName.substring(0, lastDot);
        final Path parent = modelFile.getParent();
        // A bare file name has no parent, so the sibling is a relative path that resolves against
        // the working directory.
        return (parent == null) ? Paths.get(baseName +suffix) : parent.resolve(baseName +suffix);
    }

    private static boolean isXdotFile (final Path modelFile)
    {
        // The check is case-sensitive, so "m.XDOT" is treated as a DOT model and run through dot.
        return modelFile.getFileName().toString().endsWith(".xdot");
    }

    /**
     * Runs {@code dot -Txdot -Gsplines=polyline} on {@code dotSource}, writes the result beside {@code dotFile} as an {@code .xdot} file, and returns it.
     *
     * @throws XDotParseException if the {@code .xdot} file cannot be written
     */
    private static String generateXdot (final Path dotFile, final String dotSource)
    {
        final String xdotText = runDot(dotFile, dotSource);
        final Path xdotFile = xdotPathFor(dotFile);
        try
        {
            // Files.write truncates an existing file. The .xdot file is written before parsing, so
            // it stays on disk even if parsing later fails.
            Files.write(xdotFile, xdotText.getBytes(StandardCharsets.UTF_8));
        }
        catch (final IOException e)
        {
            throw new XDotParseException("failed to write xdot layout file " +xdotFile, e);
        }
        return xdotText;
    }

    private static String readFile (final Path file)
    {
        try
        {
            // Lines are re-joined with "\n", so CRLF endings are normalized and any trailing
            // newline is dropped.
            return String.join("\n", Files.readAllLines(file, StandardCharsets.UTF_8));
        }
        catch (final IOException e)
        {
            throw new XDotParseException("failed to read xdot layout file " +file, e);
        }
    }

    /**
     * Typical Homebrew install directories on macOS, searched after {@code PATH}.
     */
    private static final String[] MAC_GUI_LAUNCH_PATH_CANDIDATES = { "/usr/local/bin", "/opt/homebrew/bin" };

    /**
     * Typical Graphviz install directories on Windows, searched after {@code PATH}.
     */
    private static final String[] WINDOWS_GRAPHVIZ_PATH_CANDIDATES =
    {
        "C:\\Program Files\\Graphviz\\bin",
        "C:\\Program Files (x86)\\Graphviz\\bin"
    };

    private static final boolean IS_WINDOWS = System.getProperty("os.name", "").toLowerCase(Locale.ROOT).startsWith("windows");
    private static final boolean IS_MAC = System.getProperty("os.name", "").startsWith("Mac");
    private static final String DOT_EXECUTABLE_NAME = IS_WINDOWS ? "dot.exe" : "dot";

    /**
     * Returns the {@code dot} executable to invoke: the 'Graphviz 'dot' Path' setting if set,
     * otherwise the result of {@link #autoDetectDotExecutable()}, finally falling back to a bare {@code dot} (resolved via the OS {@code PATH}).
     *
     * @see #autoDetectDotExecutable()
     */
    private static String resolveDotExecutable ()
    {
        // A configured path is returned without checking that it exists; a bad path only fails
        // later at process start. dotPath() must not return null here.
        final String configured = AppSettings.dotPath().trim();
        if (!configured.isEmpty())
            return configured;

        final String autoDetected = autoDetectDotExecutable();
        // A bare name leaves the lookup to the operating system when the process starts.
        return (autoDetected != null) ? autoDetected : DOT_EXECUTABLE_NAME;
    }

    /**
     * Searches for an installed {@code dot} executable: first the directories in the OS {@code PATH},
     * then on macOS the usual Homebrew install directories and on Windows the usual Graphviz install directories.
     * Pure existence/executability check - it does not run {@code dot} or verify it is actually Graphviz.
     *
     * @return the first matching existing, executable file's absolute path,
     *         or {@code null} if not found anywhere
     */
    public static String autoDetectDotExecutable ()
    {
        final List<String> searchDirs = new ArrayList<>();
        final String envPath = System.getenv("PATH");
        // The separator is platform-specific, ';' on Windows and ':' elsewhere.
        if (envPath != null)
            searchDirs.addAll(Arrays.asList(envPath.split(File.pathSeparator)));
        if (IS_MAC)
            searchDirs.addAll(Arrays.asList(MAC_GUI_LAUNCH_PATH_CANDIDATES));
        if (IS_WINDOWS)
            searchDirs.addAll(Arrays.asList(WINDOWS_GRAPHVIZ_PATH_CANDIDATES));

        // Directories are searched in order, so a dot found on PATH wins over the fixed install
        // locations.
        for (final String dir : searchDirs)
        {
            final File candidate = new File(dir, DOT_EXECUTABLE_NAME);
            if (candidate.isFile() && candidate.canExecute())
                return candidate.getAbsolutePath();
        }
        return null;
    }

    /**
     * Runs {@code dot -Txdot -Gsplines=polyline} on {@code dotSource} (fed via stdin) and returns its stdout.
     * {@code dotFile} is used only for error messages. stderr is captured concurrently by a dedicated reader thread,
     * so 'dot' can't block on a full stderr pipe; the captured stderr content is included in the error message on a non-zero exit.
     *
     * @throws DotNotFoundException if 'dot' cannot be run
     * @throws XDotParseException   if 'dot' exits non-zero or its output cannot be read
     */
    private static String runDot (final Path dotFile, final String dotSource)
    {
        final String dotExecutable = resolveDotExecutable();
        // No input file argument is passed, so dot reads the graph from stdin; dotFile appears
        // only in messages.
        final ProcessBuilder processBuilder = new ProcessBuilder(dotExecutable, "-Txdot", "-Gsplines=polyline");
        final Process p;
        try
        {
            p = processBuilder.start();
        }
        catch (final IOException e)
        {
            // The setting is read again here to choose between the two messages; it decides
            // whether the failed executable was configured or auto-resolved.
            final String message = AppSettings.dotPath().trim().isEmpty()
                // no configured path - PATH lookup and auto-detection both missed
                ? "the 'dot' binary was not found on PATH (required to do the layout). Install Graphviz or set a custom path in the application's settings."
                // user explicitly configured a path but it couldn't be run
                : "the 'dot' binary configured in Settings > \"Graphviz 'dot' Path\" ('" +dotExecutable +"') could not be run (required to do the layout)";
            throw new DotNotFoundException(message, e);
        }

        // The listener runs on the calling thread after a successful start and before any I/O.
        // Destroying the process there ends the stdout read and leads to the non-zero-exit
        // exception below.
        final Consumer<Process> listener = processStartedListener.get();
        if (listener != null)
            listener.accept(p);

        // Write the DOT source into stdin on a separate thread, so writing the input and reading stdout on this thread
        // can't block each other, and capture stderr concurrently in a dedicated reader thread.
        final Thread stdinWriter = new Thread(() ->
        {
            // Closing stdin through try-with-resources sends EOF to dot. Without it dot would keep
            // waiting for input and never exit.
            try (OutputStream stdin = p.getOutputStream())
            {
                stdin.write(dotSource.getBytes(StandardCharsets.UTF_8));
            }
            catch (final IOException ignored)
            {
                // if dot exits before reading all of its input, the pipe is broken - ignored; the exit code tells what went wrong
            }
        }, "dot-stdin-writer");
        stdinWriter.start();

        // The builder is appended to only by the reader thread and read only after
        // stderrReader.join(), and the join makes those appends visible here.
        final StringBuilder stderrCapture = new StringBuilder();
        final Thread stderrReader = new Thread(() ->
        {
            try (InputStream stderr = p.getErrorStream())
            {
                for (final String line : IO.readLinesFromInputStream(stderr))
                    stderrCapture.append(line).append('\n');
            }
            catch (final IOException ignored)
            {
                // reading stderr is only a best-effort diagnostic aid
            }
        }, "dot-stderr-reader");
        stderrReader.start();

        try (InputStream stdout = p.getInputStream())
        {
            // Stdout is drained before waitFor; waiting first could stall forever once dot fills
            // the stdout pipe.
            final List<String> outputLines = IO.readLinesFromInputStream(stdout);
            final int exitCode = p.waitFor();
            // Both helper threads are joined before the exit code is used, so the stderr text is
            // complete when it goes into the message.
            stdinWriter.join();
            stderrReader.join();

            if (exitCode != 0)
            {
                final String stderrText = stderrCapture.toString().trim();
                final String detail = stderrText.isEmpty() ? "" : ":\n" +stderrText;
                throw new XDotParseException(
                    "'dot -Txdot -Gsplines=polyline " +dotFile +"' exited with code " +exitCode +detail);
            }
            return String.join("\n", outputLines);
        }
        catch (final IOException e)
        {
            throw new XDotParseException("failed to read 'dot -Txdot' output for " +dotFile, e);
        }
        catch (final InterruptedException e)
        {
            // The interrupt flag is restored so code further up the call chain can still see that
            // the thread was interrupted.
            Thread.currentThread().interrupt();
            throw new XDotParseException("interrupted while waiting for 'dot -Txdot " +dotFile +"'", e);
        }
    }
}
