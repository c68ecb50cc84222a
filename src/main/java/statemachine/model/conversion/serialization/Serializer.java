package statemachine.model.conversion.serialization;

import com.google.common.collect.ImmutableSet;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.apache.commons.io.FilenameUtils;
import org.stringtemplate.v4.AttributeRenderer;
import org.stringtemplate.v4.ST;
import org.stringtemplate.v4.STErrorListener;
import org.stringtemplate.v4.STGroup;
import org.stringtemplate.v4.STGroupFile;
import org.stringtemplate.v4.misc.STMessage;

import statemachine.model.conversion.serialization.parse.FileParser;
import statemachine.model.conversion.serialization.parse.LocationParser;
import statemachine.model.conversion.serialization.parse.TransitionParser;
import statemachine.model.elements.location.GraphLocation;
import statemachine.model.elements.transition.DiGraphTransition;
import statemachine.model.graphs.digraph.DiGraphModelInterface;
import statemachine.model.graphs.digraph.MultiDiGraphModel;

public class Serializer {

    /**
     * Parses a model file to a MultiDiGraphModel.
     * @param filename is the name of the model file.
     * @return the presentation model
     */
    public static MultiDiGraphModel parseToPresentationModel(String filename,
            LocationParser locationParser, TransitionParser transitionParser) {
        FileParser fileparser = new FileParser(filename);
        MultiDiGraphModel model = fileparser.parse();

        // Check if post-processing is needed
        if (fileparser.needsPostProcessing()) {
            // Call postParse to post process
            return fileparser.postParse(model, locationParser, transitionParser);
        }
        // Don't post-process
        else {
            return model;
        }
    }

    /**
     * Like {@link #parseToPresentationModel} but guarantees {@link MultiDiGraphModel#getStartLocation()} is present when
     * any location exists. If no initial marker is found, the first location in
     * {@link MultiDiGraphModel#getLocations()} iteration order is used as start.
     */
    public static MultiDiGraphModel parseToPresentationModelRequiringStartLocation(String filename,
            LocationParser locationParser, TransitionParser transitionParser) {
        MultiDiGraphModel presentationModel = parseToPresentationModel(filename, locationParser, transitionParser);
        if (presentationModel.getStartLocation().isPresent()) {
            return presentationModel;
        }
        ImmutableSet<GraphLocation> locations = presentationModel.getLocations();
        // With no locations there is nothing to pick, so the model is returned still without a
        // start location.
        if (locations.isEmpty()) {
            return presentationModel;
        }
        // The model is rebuilt, not changed: all locations and transitions go into a new builder
        // so that a start location can be set.
        MultiDiGraphModel.ImmutableBuilder builder = new MultiDiGraphModel.ImmutableBuilder();
        for (GraphLocation loc : locations) {
            builder.addLocation(loc);
        }
        for (DiGraphTransition t : presentationModel.getModelTransitions()) {
            builder.addTransition(t);
        }
        // Guava's ImmutableSet iterates in insertion order, so the start is the first location the
        // parser added.
        builder.setStartLocation(locations.iterator().next());
        return builder.build();
    }

    /**
     * Renders the presentation model to the specified file using the templates described by the specified templateNames.
     * <strong>The template file extension has to match the extension used by <code>filename</code></strong>
     * @param presentationModel representing the model.
     * @param filename  the name of the file to save the rendered model to
     * @param locationTemplate the name of the template describing the visualisation of the locations
     * @param transitionTemplate the name of the template describing the visualisation of the transitions
     */
    public static void renderFromPresentationModel(DiGraphModelInterface presentationModel, String filename,
            String locationTemplate, String transitionTemplate) {
        renderFromPresentationModel(presentationModel, filename, locationTemplate, transitionTemplate, "graph");
    }

    /**
     * Like {@link #renderFromPresentationModel(DiGraphModelInterface, String, String, String)} but with an explicit
     * root structure template name.
     */
    public static void renderFromPresentationModel(DiGraphModelInterface presentationModel, String filename,
            String locationTemplate, String transitionTemplate, String structureTemplateName) {
        // The extension picks the template directory and is compared case-sensitively, so "x.DOT"
        // looks for a "DOT" directory. "md" reuses the Mermaid templates and wraps the result.
        String fileFormat = FilenameUtils.getExtension(filename);
        String output;
        if (fileFormat.equals("md")) {
            // Markdown embeds a Mermaid snippet in a fenced block.
            String mermaid = renderToString(presentationModel, "mmd", locationTemplate, transitionTemplate, structureTemplateName);
            output = "```mermaid\n" + mermaid + "\n```\n";
        } else {
            output = renderToString(presentationModel, fileFormat, locationTemplate, transitionTemplate, structureTemplateName);
        }
        try {
            // Written as UTF-8, replacing any existing file. An IOException surfaces as an
            // unchecked RuntimeException.
            Files.write(Paths.get(filename), output.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Renders the presentation model to a string using the templates described by the specified templateNames and the style fileFormat.
     * <strong>Every template file needs the extension ".stg"</strong>
     * @param presentationModel representing the model.
     * @param fileFormat the style which the model will be serialized to
     * @param locationTemplate the name of the template describing the visualisation of the locations
     * @param transitionTemplate the name of the template describing the visualisation of the transitions
     * @return the rendered model from <code>presentationModel</code> in string form
     */
    public static String renderToString(DiGraphModelInterface presentationModel, String fileFormat,
            String locationTemplate, String transitionTemplate) {
        return renderToString(presentationModel, fileFormat, locationTemplate, transitionTemplate, "graph");
    }

    /**
     * Like {@link #renderToString(DiGraphModelInterface, String, String, String)} but with an explicit root structure
     * template name.
     */
    public static String renderToString(DiGraphModelInterface presentationModel, String fileFormat,
            String locationTemplate, String transitionTemplate, String structureTemplateName) {
        // Template paths come from this package name, e.g.
        // statemachine/model/conversion/serialization/render/dot/structure.stg for "dot".
        String packagePath = Serializer.class.getPackage().getName().replace('.', '/');
        String templateDir = packagePath + "/render/" + fileFormat + "/";

        // Fitting the style of the serialized model
        STGroup structure = new STGroupFile(templateDir + "structure.stg", '$', '$');

        // For DOT file format, escape newlines in string attributes
        if (fileFormat.equals("dot")) {
            // In DOT only real newline characters become the two characters backslash and n.
            // Backslash sequences already present pass through unchanged.
            AttributeRenderer escapeRealNewlines = (value, formatString, locale) -> {
                if (value == null) {
                    return null;
                }
                String str = (String) value;
                // Escape real newline characters to \n (backslash-n) as needed in DOT strings
                return str.replace("\n", "\\n");
            };
            structure.registerRenderer(String.class, escapeRealNewlines);
        } else if (fileFormat.equals("mmd")) {
            // Only strings rendered with format "mermaidEscape" are escaped; every other string is
            // emitted raw.
            AttributeRenderer escapeMermaidSpecialChars = (value, formatString, locale) -> {
                if (value == null) {
                    return null;
                }
                String str = (String) value;
                // Only escape if explicitly requested via {mermaidEscape} format marker
                if (formatString != null && "mermaidEscape".equals(formatString)) {
                    return escapeMermaidSpecialChars(str);
                }
                return str;
            };
            structure.registerRenderer(String.class, escapeMermaidSpecialChars);
        } else if (fileFormat.equals("puml")) {
            // Only strings rendered with format "plantumlEscape" are escaped; every other string
            // is emitted raw.
            AttributeRenderer escapePlantUmlSpecialChars = (value, formatString, locale) -> {
                if (value == null) {
                    return null;
                }
                String str = (String) value;
                // Only escape if explicitly requested via {plantumlEscape} format marker
                if (formatString != null && "plantumlEscape".equals(formatString)) {
                    return escapePlantUmlSpecialChars(str);
                }
                return str;
            };
            structure.registerRenderer(String.class, escapePlantUmlSpecialChars);
        } else if (fileFormat.equals("graphml")) {
            // Map '\' + n/l/r and raw newlines to U+E000 (replaced by newlines after render).
            AttributeRenderer expandNewlineEscapesForGraphml = (value, formatString, locale) -> {
                if (value == null) {
                    return null;
                }
                String str = (String) value;
                // Only strings rendered with format "graphmlNewline" are expanded. The placeholder
                // survives rendering and is swapped for real newlines after render.
                if (formatString != null && "graphmlNewline".equals(formatString)) {
                    return expandNewlineEscapesForGraphml(str);
                }
                return str;
            };
            structure.registerRenderer(String.class, expandNewlineEscapesForGraphml);
        }

        // Loading the locations of the new model
        STGroup location = new STGroupFile(templateDir + "location/" + locationTemplate, '$', '$');

        // Loading the transition visualisations of the new model
        STGroup transition = new STGroupFile(templateDir + "transition/" + transitionTemplate, '$', '$');

        // Importing makes the location and transition templates callable from the structure
        // template.
        structure.importTemplates(location);
        structure.importTemplates(transition);

        // Setting the error listener to track down errors during rendering
        structure.setListener(new STErrorListener() {
            // Template errors are only printed to stderr; rendering does not stop and no exception
            // reaches the caller.
            @Override
            public void compileTimeError(STMessage msg) {
                System.err.println("COMPILE: " + msg);
            }

            @Override
            public void runTimeError(STMessage msg) {
                System.err.println("RUNTIME: " + msg);
            }

            @Override
            public void IOError(STMessage msg) {
                System.err.println("IO: " + msg);
            }

            @Override
            public void internalError(STMessage msg) {
                System.err.println("INTERNAL: " + msg);
            }
        });

        // structureTemplateName must name a template defined in structure.stg or in one of the
        // imported groups.
        ST graph = structure.getInstanceOf(structureTemplateName);

        graph.add("g", presentationModel);

        // startLocationId identifies the entry location for the templates; only added when a start location is present.
        if (presentationModel.getStartLocation().isPresent()) {
            String startLocationId = presentationModel.getStartLocation().get().getId();
            graph.add("startLocationId", startLocationId);
        }

        // For GraphML, provide separate start location and other locations
        if (fileFormat.equals("graphml")) {
            // A new list, so removing the start location leaves the model's own location set
            // untouched.
            List<GraphLocation> otherLocations = new ArrayList<>(presentationModel.getLocations());

            Optional<GraphLocation> startLocation = presentationModel.getStartLocation();
            if (startLocation.isPresent()) {
                // Removal uses GraphLocation equality. The remaining locations keep the iteration
                // order of getLocations.
                otherLocations.remove(startLocation.get());
                graph.add("startLocation", startLocation.get());
            }

            graph.add("otherLocations", otherLocations);
        }

        String s = graph.render();
        if (fileFormat.equals("graphml")) {
            // U+E000 is a private-use character. Any occurrence already in the rendered text also
            // becomes a newline.
            s = s.replace(GRAPHML_NEWLINE_PLACEHOLDER, "\n");
        }

        return s;
    }

    private static final Map<Character, String> MERMAID_ESCAPES = new HashMap<>();
    static {
        // '#' is escaped too, so user text cannot be read as the start of a Mermaid entity code.
        MERMAID_ESCAPES.put('&', "#amp;");
        MERMAID_ESCAPES.put('#', "#35;");
        MERMAID_ESCAPES.put('<', "#lt;");
        MERMAID_ESCAPES.put('>', "#gt;");
        MERMAID_ESCAPES.put('\\', "#92;");
        MERMAID_ESCAPES.put(':', "#58;");
        MERMAID_ESCAPES.put(';', "#59;");
        MERMAID_ESCAPES.put('"', "#quot;");
    }

    private static final Map<Character, String> PLANTUML_ESCAPES = new HashMap<>();
    static {
        // Backslash, % and $ map to PlantUML builtin functions; <, > and & map to numeric
        // character references.
        PLANTUML_ESCAPES.put('\\', "%backslash()");
        PLANTUML_ESCAPES.put('%', "%percent()");
        PLANTUML_ESCAPES.put('$', "%dollar()");
        PLANTUML_ESCAPES.put('<', "&#60;");
        PLANTUML_ESCAPES.put('>', "&#62;");
        PLANTUML_ESCAPES.put('&', "&#38;");
    }

    /**
     * Escapes characters that conflict with Mermaid syntax and normalizes newlines for flowchart label strings.
     * Raw newlines become {@code <br>} (Mermaid-supported line breaks). Sequences {@code \n}, {@code \l}, and {@code \r}
     * (backslash + letter) also become {@code <br>}. The double backslash {@code \\} is kept as an escaped backslash.
     */
    private static String escapeMermaidSpecialChars(String str) {
        return escapeSpecialChars(str, MERMAID_ESCAPES, "<br>");
    }

    /**
     * Same rules as the Mermaid variant, with %n() as the line break.
     */
    private static String escapePlantUmlSpecialChars(String str) {
        return escapeSpecialChars(str, PLANTUML_ESCAPES, "%n()");
    }

    /**
     * Generic helper to escape special characters.
     */
    private static String escapeSpecialChars(String str, Map<Character, String> escapes, String lineBreak) {
        // Example: a, backslash, n, b becomes "a<br>b" in Mermaid. a, two backslashes, n, b
        // becomes "a#92;nb", because the pair is consumed before the n is seen.
        StringBuilder result = new StringBuilder(str.length());
        int i = 0;
        while (i < str.length()) {
            char c = str.charAt(i);
            // Check for backslash followed by n, l, r (DOT line continuation; also literal \n sequences in stored models)
            if (c == '\\' && i + 1 < str.length()) {
                char next = str.charAt(i + 1);
                // Double backslash is an escaped backslash, not a line break
                if (next == '\\') {
                    result.append(escapes.get('\\')); // Escape the backslash
                    i += 2; // Skip both backslashes
                    continue;
                }
                if (next == 'n' || next == 'l' || next == 'r') {
                    result.append(lineBreak);
                    i += 2; // Skip the backslash and the 'n', 'l', or 'r'
                    continue;
                }
            }
            // Handle raw newline characters; a CRLF pair is one line break
            if (c == '\n' || c == '\r') {
                result.append(lineBreak);
                i += c == '\r' && i + 1 < str.length() && str.charAt(i + 1) == '\n' ? 2 : 1;
                continue;
            }
            // Regular character escaping
            String escaped = escapes.get(c);
            result.append(escaped != null ? escaped : String.valueOf(c));
            i++;
        }
        return result.toString();
    }

    /** Placeholder for line breaks in GraphML labels; replaced with {@code \n} after render. */
    private static final String GRAPHML_NEWLINE_PLACEHOLDER = "\uE000";

    /**
     * GraphML label values: expands {@code \} + n, l and r as well as raw newlines into the placeholder.
     * Double backslash becomes a single literal backslash.
     */
    private static String expandNewlineEscapesForGraphml(String str) {
        // Unlike escapeSpecialChars, no other character is escaped here.
        StringBuilder result = new StringBuilder(str.length());
        int i = 0;
        while (i < str.length()) {
            char c = str.charAt(i);
            if (c == '\\' && i + 1 < str.length()) {
                char next = str.charAt(i + 1);
                // A double backslash yields one literal backslash, so two backslashes followed by
                // n give backslash and n, not a line break.
                if (next == '\\') {
                    result.append('\\');
                    i += 2;
                    continue;
                }
                if (next == 'n' || next == 'l' || next == 'r') {
                    result.append(GRAPHML_NEWLINE_PLACEHOLDER);
                    i += 2;
                    continue;
                }
            }
            if (c == '\n' || c == '\r') {
                result.append(GRAPHML_NEWLINE_PLACEHOLDER);
                i++;
                continue;
            }
            result.append(c);
            i++;
        }
        return result.toString();
    }

}
