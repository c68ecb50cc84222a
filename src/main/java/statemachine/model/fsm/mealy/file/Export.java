package statemachine.model.fsm.mealy.file;

import com.google.common.collect.ImmutableMap;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.javatuples.Pair;

import statemachine.model.algorithm.DetermineCanonicalGraph;
import statemachine.model.conversion.mapping.Mapper;
import statemachine.model.conversion.mapping.decompose.attributesProvider.location.LocationAttributes;
import statemachine.model.conversion.mapping.decompose.attributesProvider.transition.MealyTransitionAttributes;
import statemachine.model.conversion.serialization.Serializer;
import statemachine.model.elements.location.GraphLocation;
import statemachine.model.elements.location.LocationState;
import statemachine.model.elements.transition.DiGraphTransition;
import statemachine.model.fsm.mealy.MealyModel;
import statemachine.model.fsm.mealy.MealyNonDetModel;
import statemachine.model.graphs.digraph.DiGraphModelInterface;
import statemachine.model.graphs.digraph.MultiDiGraphModel;

public class Export {

    /**
     * Locations carry their "descriptor", transitions their "input" and "output".
     */
    public static MultiDiGraphModel decomposeToPresentationModel(MealyModel model) {
        return Mapper.decomposeToPresentationModel(model, model.getStartLocation(), new LocationAttributes<LocationState>(),
                new MealyTransitionAttributes());
    }

    /**
     * The presentation model with canonical location ids, and the map from the old ids to them.
     */
    public static DetermineCanonicalGraph.Result decomposeToPresentationModelWithMapping(MealyNonDetModel model) {
        return DetermineCanonicalGraph.execute(decomposeToPresentationModel(model));
    }

    /**
     * The format follows the extension of filepath.
     */
    public static void renderFromPresentationModel(DiGraphModelInterface presentationModel, String filepath) {
        Serializer.renderFromPresentationModel(presentationModel, filepath, "descriptorLocation.stg", "mealyTransition.stg");
    }

    /**
     * Renders DOT text.
     */
    public static String renderFromPresentationModel(DiGraphModelInterface presentationModel) {
        return Serializer.renderToString(presentationModel, "dot", "descriptorLocation.stg", "mealyTransition.stg");
    }

    /**
     * Writes the model in the format of the file's extension.
     */
    public static void toFile(MealyNonDetModel model, String filepath) {
        toFile(model, filepath, false);
    }

    /**
     * With merge, the transitions between the same two locations are drawn as one, labelled with
     * their "input / output" labels on separate lines; that file is for viewing only.
     */
    public static void toFile(MealyNonDetModel model, String filepath, boolean merge) {
        MultiDiGraphModel presentationModel = decomposeToPresentationModel(model);
        if (merge) {
            Map<Pair<GraphLocation, GraphLocation>, List<DiGraphTransition>> groups = presentationModel.getModelTransitions()
                    .stream().collect(Collectors.groupingBy(t -> Pair.with(t.getSource(), t.getDestination()),
                            LinkedHashMap::new, Collectors.toList()));
            MultiDiGraphModel.ImmutableBuilder builder = new MultiDiGraphModel.ImmutableBuilder();
            presentationModel.getLocations().forEach(builder::addLocation);
            groups.forEach((ends, group) -> builder.addTransition(ends.getValue0(), ends.getValue1(), ImmutableMap.of("label",
                    group.stream().map(t -> t.getAttributes().get("input") + " / " + t.getAttributes().get("output"))
                            .collect(Collectors.joining("\\n")))));
            builder.setStartLocation(presentationModel.getStartLocation().get());
            presentationModel = builder.build();
        }
        renderFromPresentationModel(presentationModel, filepath);
    }
}
