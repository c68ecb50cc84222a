package statemachine.model.fsm.lts.file;

import statemachine.model.algorithm.DetermineCanonicalGraph;
import statemachine.model.conversion.mapping.Mapper;
import statemachine.model.conversion.mapping.decompose.attributesProvider.location.LocationAttributes;
import statemachine.model.conversion.mapping.decompose.attributesProvider.transition.LtsTransitionAttributes;
import statemachine.model.conversion.serialization.Serializer;
import statemachine.model.elements.location.LocationState;
import statemachine.model.fsm.lts.LtsModel;
import statemachine.model.fsm.lts.LtsNonDetModel;
import statemachine.model.graphs.digraph.DiGraphModelInterface;
import statemachine.model.graphs.digraph.MultiDiGraphModel;

public class Export {

    /**
     * Locations carry their "descriptor", transitions their "action".
     */
    public static MultiDiGraphModel decomposeToPresentationModel(LtsModel model) {
        return Mapper.decomposeToPresentationModel(model, model.getStartLocation(), new LocationAttributes<LocationState>(),
                new LtsTransitionAttributes());
    }

    /**
     * The presentation model with canonical location ids, and the map from the old ids to them.
     */
    public static DetermineCanonicalGraph.Result decomposeToPresentationModelWithMapping(LtsNonDetModel model) {
        return DetermineCanonicalGraph.execute(decomposeToPresentationModel(model));
    }

    /**
     * The format follows the extension of filepath.
     */
    public static void renderFromPresentationModel(DiGraphModelInterface presentationModel, String filepath) {
        Serializer.renderFromPresentationModel(presentationModel, filepath, "descriptorLocation.stg", "ltsTransition.stg");
    }

    /**
     * Renders DOT text.
     */
    public static String renderFromPresentationModel(DiGraphModelInterface presentationModel) {
        return Serializer.renderToString(presentationModel, "dot", "descriptorLocation.stg", "ltsTransition.stg");
    }

    /**
     * Writes the model in the format of the file's extension.
     */
    public static void toFile(LtsNonDetModel model, String filepath) {
        renderFromPresentationModel(decomposeToPresentationModel(model), filepath);
    }
}
