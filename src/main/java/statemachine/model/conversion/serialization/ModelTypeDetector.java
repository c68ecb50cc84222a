/*
 * Guesses a file's model kind by parsing it into a directed multigraph and checking signals in a
 * fixed order. Without a start location only the DOT graph keyword decides. Otherwise the first
 * transition with a decisive key or label picks IA, MEALY or LTS; failing that, location outputs
 * choose FA or MOORE, and a model lacking output signals falls back to LTS for labelled
 * transitions, else GRAPH or DIGRAPH.
 */
package statemachine.model.conversion.serialization;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.FilenameUtils;

import statemachine.model.conversion.serialization.parse.FileParser;
import statemachine.model.elements.location.GraphLocation;
import statemachine.model.elements.transition.DiGraphTransition;
import statemachine.model.graphs.digraph.MultiDiGraphModel;
import statemachine.util.Attributes;

public class ModelTypeDetector {

    /**
     * Matches a two-field record label, braces optional, such as "{q0|ACCEPT}"; group 2 is the
     * text after the bar. A brace or second bar inside a field makes it fail.
     */
    private static final Pattern RECORD_LOCATION_LABEL = Pattern.compile("^\\{?([^{}|]*)\\|([^{}|]*)\\}?$");
    /**
     * Group 2 says whether the first keyword found, case-insensitively and optionally after
     * strict, was graph or digraph.
     */
    private static final Pattern GRAPH_KEYWORD = Pattern.compile("(?i)\\b(strict\\s+)?(digraph|graph)\\b");

    /**
     * Within a transition explicit keys outrank its label, and the first transition with any
     * decisive signal returns at once. Example: label "a / b" gives MEALY, "?req" gives IA; a
     * transition with only an input key and label "a" is passed over.
     */
    public static ModelType detect(String filename) {
        MultiDiGraphModel presentationModel = new FileParser(filename).parse();
        if (!presentationModel.getStartLocation().isPresent()) {
            return ModelTypeDetector.detectGraphDirection(filename);
        }
        for (DiGraphTransition t : presentationModel.getModelTransitions()) {
            Attributes a = t.getAttributes();
            if (a.get("hidden") != null) {
                return ModelType.IA;
            } else if (a.get("input") != null && a.get("output") != null) {
                return ModelType.MEALY;
            } else if (a.get("action") != null) {
                return ModelType.LTS;
            }
            String label = a.get("label");
            if (label != null) {
                String l = label.trim();
                if (l.contains("/")) {
                    return ModelType.MEALY;
                } else if (l.startsWith("?") || l.startsWith("!") || l.startsWith("_")) {
                    return ModelType.IA;
                }
            }
        }
        return ModelTypeDetector.detectFromLocationShape(filename, presentationModel);
    }

    /**
     * Classifies the model from the outputs of its locations.
     *
     * FA: some location carries an accepting shape marker, or all locations output ACCEPT or REJECT and both occur.
     * MOORE: some location outputs something other than ACCEPT or REJECT, or only one of the two occurs.
     * @param filename the model file, used by the fallbacks
     * @param presentationModel the parsed model
     * @return the type
     */
    private static ModelType detectFromLocationShape(String filename, MultiDiGraphModel presentationModel) {
        // Any one marked location switches on the shape convention for the whole model, so in the
        // second pass unlabeled locations read as REJECT instead of giving no output.
        boolean anyAcceptingMarker = false;
        for (GraphLocation location : presentationModel.getLocations()) {
            if (ModelTypeDetector.skipForLocationShapeDetection(location)) {
                continue;
            }
            if (ModelTypeDetector.isAcceptingShapeMarker(location.getAttributes())) {
                anyAcceptingMarker = true;
                break;
            }
        }

        boolean allAcceptReject = true;
        boolean anyAccept = false;
        boolean anyReject = false;
        boolean anyLocations = false;
        for (GraphLocation location : presentationModel.getLocations()) {
            if (ModelTypeDetector.skipForLocationShapeDetection(location)) {
                continue;
            }
            anyLocations = true;
            String output = ModelTypeDetector.recordLocationOutput(location, anyAcceptingMarker);
            // A single location without an output signal sends the whole model to the fallback,
            // whatever the others hold.
            if (output == null) {
                return ModelTypeDetector.noOutputSignalFallback(filename, presentationModel);
            }
            if ("ACCEPT".equals(output)) {
                anyAccept = true;
            } else if ("REJECT".equals(output)) {
                anyReject = true;
            } else {
                allAcceptReject = false;
            }
        }

        if (!anyLocations) {
            return ModelTypeDetector.noOutputSignalFallback(filename, presentationModel);
        }
        if (!allAcceptReject) {
            return ModelType.MOORE;
        }
        // Example: outputs ACCEPT and REJECT give FA; only ACCEPT gives MOORE unless some location
        // is shape-marked, in which case FA.
        if (anyAcceptingMarker) {
            return ModelType.FA;
        }
        return anyAccept && anyReject ? ModelType.FA : ModelType.MOORE;
    }

    /**
     * Ids starting with "__start" and attribute-less locations neither set the marker flag nor
     * need an output.
     */
    private static boolean skipForLocationShapeDetection(GraphLocation location) {
        return location.getId().startsWith("__start") || location.getAttributes().getMap().isEmpty();
    }

    private static ModelType noOutputSignalFallback(String filename, MultiDiGraphModel presentationModel) {
        for (DiGraphTransition t : presentationModel.getModelTransitions()) {
            String label = t.getAttributes().get("label");
            if (label != null && !label.trim().isEmpty()) {
                return ModelType.LTS;
            }
        }
        return ModelTypeDetector.detectGraphDirection(filename);
    }

    /**
     * Extensions other than dot or xdot, compared case-insensitively, give DIGRAPH without reading
     * the file, as does a read failure; only a first keyword of graph, plain or strict, gives
     * GRAPH.
     */
    private static ModelType detectGraphDirection(String filename) {
        String ext = FilenameUtils.getExtension(filename);
        if (!"dot".equalsIgnoreCase(ext) && !"xdot".equalsIgnoreCase(ext)) {
            return ModelType.DIGRAPH;
        }
        try {
            String source = new String(Files.readAllBytes(Paths.get(filename)), StandardCharsets.UTF_8);
            Matcher m = GRAPH_KEYWORD.matcher(source);
            if (m.find() && "graph".equalsIgnoreCase(m.group(2))) {
                return ModelType.GRAPH;
            }
        } catch (IOException e) {
            return ModelType.DIGRAPH;
        }
        return ModelType.DIGRAPH;
    }

    /**
     * Exact, case-sensitive string matches: shape doublecircle or peripheries 2.
     */
    private static boolean isAcceptingShapeMarker(Attributes a) {
        return "doublecircle".equals(a.get("shape")) || "2".equals(a.get("peripheries"));
    }

    /**
     * Output of a location, taken from its output attribute, its DOT record label or the shape convention.
     * @param location a DOT node.
     * @param useShapeConvention true when some location uses shape markers for ACCEPT/REJECT.
     * @return the output or null.
     */
    private static String recordLocationOutput(GraphLocation location, boolean useShapeConvention) {
        // An explicit output attribute outranks the record label, which outranks the shape
        // convention.
        String output = location.getAttributes().get("output");
        if (output != null) {
            return output;
        }
        String label = location.getAttributes().get("label");
        if (label != null) {
            Matcher m = ModelTypeDetector.RECORD_LOCATION_LABEL.matcher(label.trim());
            if (m.matches()) {
                // Example: "{q1|ACCEPT }" gives "ACCEPT"; a label without a bar falls through.
                return m.group(2).trim();
            }
        }
        if (useShapeConvention) {
            return ModelTypeDetector.isAcceptingShapeMarker(location.getAttributes()) ? "ACCEPT" : "REJECT";
        }
        return null;
    }
}
