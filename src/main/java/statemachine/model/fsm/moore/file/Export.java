package statemachine.model.fsm.moore.file;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import statemachine.model.algorithm.DetermineCanonicalGraph;
import statemachine.model.conversion.mapping.Mapper;
import statemachine.model.conversion.mapping.decompose.attributesProvider.location.MooreLocationAttributes;
import statemachine.model.conversion.mapping.decompose.attributesProvider.transition.InputTransitionAttributes;
import statemachine.model.conversion.serialization.Serializer;
import statemachine.model.elements.location.GraphLocation;
import statemachine.model.elements.location.MooreLocationState;
import statemachine.model.elements.transition.DiGraphTransition;
import statemachine.model.fsm.moore.MooreModel;
import statemachine.model.graphs.digraph.DiGraphModelInterface;
import statemachine.model.graphs.digraph.MultiDiGraphModel;

public class Export {

    /**
     * Presentation model with "descriptor" and "output" on the locations and "input" on the
     * transitions; also used for FA models.
     */
    public static MultiDiGraphModel decomposeToPresentationModel(MooreModel model) {
        return Mapper.decomposeToPresentationModel(model, model.getStartLocation(),
                new MooreLocationAttributes<MooreLocationState>(), new InputTransitionAttributes());
    }

    /**
     * Presentation model with canonical location ids, and the map from the model's ids to them.
     */
    public static DetermineCanonicalGraph.Result decomposeToPresentationModelWithMapping(MooreModel model) {
        return DetermineCanonicalGraph.execute(decomposeToPresentationModel(model));
    }

    public static void renderFromPresentationModel(DiGraphModelInterface presentationModel, String filepath) {
        Serializer.renderFromPresentationModel(presentationModel, filepath, "mooreLocation.stg", "inputTransition.stg");
    }

    public static String renderFromPresentationModel(DiGraphModelInterface presentationModel) {
        return Serializer.renderToString(presentationModel, "dot", "mooreLocation.stg", "inputTransition.stg");
    }

    /**
     * Writes the model in the format of the file's extension (dot, mmd, md, puml or graphml).
     */
    public static void toFile(MooreModel model, String filepath) {
        renderFromPresentationModel(decomposeToPresentationModel(model), filepath);
    }

    /**
     * Same as toFile: the format follows the file's extension, so a translated model keeps the
     * format of its source.
     */
    public static void dot(MooreModel model, String filename) {
        toFile(model, filename);
    }

    /**
     * With merge, the transitions between one pair of locations are written as one edge.
     */
    public static void dot(MooreModel model, String filename, boolean merge) {
        MultiDiGraphModel presentationModel = decomposeToPresentationModel(model);
        renderFromPresentationModel(merge ? mergeTransitions(presentationModel) : presentationModel, filename);
    }

    /**
     * Replaces the transitions between each pair of locations by one whose "input" and "label"
     * list their inputs, e.g. "a, b"; such a file is meant for viewing.
     */
    public static MultiDiGraphModel mergeTransitions(DiGraphModelInterface presentationModel) {
        Map<List<GraphLocation>, List<String>> inputs = new LinkedHashMap<>();
        for (DiGraphTransition transition : presentationModel.getModelTransitions()) {
            inputs.computeIfAbsent(List.of(transition.getSource(), transition.getDestination()), ends -> new ArrayList<>())
                    .add(transition.getAttributes().get("input"));
        }
        MultiDiGraphModel.ImmutableBuilder builder = new MultiDiGraphModel.ImmutableBuilder();
        presentationModel.getLocations().forEach(builder::addLocation);
        inputs.forEach((ends, names) -> builder.addTransition(new DiGraphTransition(ends.get(0), ends.get(1),
                Map.of("input", String.join(", ", names), "label", String.join(", ", names)))));
        presentationModel.getStartLocation().ifPresent(builder::setStartLocation);
        return builder.build();
    }
}
