package statemachine.model.conversion.serialization.parse;

import java.util.HashMap;
import java.util.Optional;

import org.apache.commons.io.FilenameUtils;

import statemachine.model.elements.location.GraphLocation;
import statemachine.model.elements.transition.DiGraphTransition;
import statemachine.model.graphs.digraph.MultiDiGraphModel;
import statemachine.model.graphs.digraph.file.Import;
import statemachine.util.Attributes;

/**
 * Turns a model file into a MultiDiGraphModel, choosing the importer by the file's extension.
 */
public class FileParser {
    private final String filepath;
    private final String extension;

    public FileParser(String filepath) {
        this.filepath = filepath;
        // Text after the last dot, matched case-sensitively: "m/a.dot" gives "dot", "a.DOT"
        // matches no case, and a name without a dot gives "".
        extension = FilenameUtils.getExtension(filepath);
    }

    /*
    if the model has intermediate model transition representations -- these models are not fully detailed and need to be
    further processed, postParse() needs to be called!
    */
    public boolean needsPostProcessing() {
        // Unknown extensions give false here, though parse() rejects them.
        switch (extension) {
            case "dot":
                return true;
            case "graphml":
                return false;
            case "mmd":
                return true;
            case "puml":
                return true;
            case "xdot":
                return true;
            default:
                return false;
        }
    }

    /*
    parses the file to an intermediate MultiDiGraph -- this does NOT fully parse the model, as model transitions are not
    expected to be precise on this level!
    you can use this function for example if you want to obtain some graph-like information about the model file
    */
    public MultiDiGraphModel parse() {
        MultiDiGraphModel model;
        switch (extension) {
            case "dot":
            case "xdot":
                // xdot files go through the same importer as dot.
                model = Import.dot2MultiDiGraphModel(filepath);
                break;
            case "graphml":
                model = Import.graphml2MultiDiGraphModel(filepath);
                break;
            case "mmd":
                model = Import.mmd2MultiDiGraphModel(filepath);
                break;
            case "puml":
                model = Import.puml2MultiDiGraphModel(filepath);
                break;
            default:
                throw new RuntimeException("file format '" + extension + "' not supported");
        }
        return model;
    }

    /*
    expects an intermediate model -- postParse() fully processes this intermediate model!
    */
    public MultiDiGraphModel postParse(MultiDiGraphModel model, 
                                       LocationParser locationParser, TransitionParser transitionParser) {
        // Transitions are resolved through this map, so every location must be parsed before any
        // transition.
        HashMap<GraphLocation, GraphLocation> fmLocation2pmlocation = new HashMap<>();

        for (GraphLocation fmLocation : model.getLocations()) {
            GraphLocation modelLocation;
            try {
                modelLocation = locationParser.parse(fmLocation);
            } catch (RuntimeException e) {
                // The original exception stays attached as the cause.
                throw withSourceLine(e, fmLocation.getAttributes());
            }
            fmLocation2pmlocation.put(fmLocation, modelLocation);
        }

        MultiDiGraphModel.ImmutableBuilder builder = new MultiDiGraphModel.ImmutableBuilder();

        for (DiGraphTransition trans : model.getModelTransitions()) {
            DiGraphTransition parsed;
            try {
                parsed = transitionParser.parse(fmLocation2pmlocation, trans);
            } catch (RuntimeException e) {
                throw withSourceLine(e, trans.getAttributes());
            }
            builder.addTransition(parsed);
        }

        // Locations are added in the map's iteration order, which HashMap does not fix.
        for (GraphLocation modelLocation : fmLocation2pmlocation.values()) {
            builder.addLocation(modelLocation);
        }
        Optional<GraphLocation> optStartLocation = model.getStartLocation();
        if (optStartLocation.isPresent()) {
            GraphLocation startLocation = optStartLocation.get();
            try {
                // The start location is parsed again on its own, not looked up in the map.
                builder.setStartLocation(locationParser.parse(startLocation));
            } catch (RuntimeException e) {
                throw withSourceLine(e, startLocation.getAttributes());
            }
        }

        return builder.build();
    }

    /**
     * Prefixes the exception message with the source line number stored under
     * {@code __dotSourceLine__}. If that attribute is not set, the original
     * exception is returned unchanged.
     */
    private static RuntimeException withSourceLine(RuntimeException e, Attributes attributes) {
        // Example: attribute "12" and message "bad label" give "line 12: bad label".
        String line = attributes.get("__dotSourceLine__");
        if (line == null) {
            return e;
        }
        return new RuntimeException("line " + line + ": " + e.getMessage(), e);
    }
}
