package statemachine.model.fsm.fa.file;

import statemachine.model.algorithm.DetermineCanonicalGraph;
import statemachine.model.conversion.serialization.Serializer;
import statemachine.model.fsm.fa.NfaModel;
import statemachine.model.graphs.digraph.DiGraphModelInterface;
import statemachine.model.graphs.digraph.MultiDiGraphModel;

/**
 * As the Moore Export, with the FA location template.
 */
public class Export {

    public static DetermineCanonicalGraph.Result decomposeToPresentationModelWithMapping(NfaModel model) {
        return statemachine.model.fsm.moore.file.Export.decomposeToPresentationModelWithMapping(model);
    }

    public static void renderFromPresentationModel(DiGraphModelInterface presentationModel, String filepath) {
        Serializer.renderFromPresentationModel(presentationModel, filepath, "faLocation.stg", "inputTransition.stg");
    }

    public static String renderFromPresentationModel(DiGraphModelInterface presentationModel) {
        return Serializer.renderToString(presentationModel, "dot", "faLocation.stg", "inputTransition.stg");
    }

    /**
     * Writes the FA in the format of the file's extension (dot, mmd, md, puml or graphml).
     */
    public static void toFile(NfaModel model, String filepath) {
        dot(model, filepath, false);
    }

    /**
     * Same as toFile: the format follows the file's extension.
     */
    public static void dot(NfaModel model, String filename) {
        dot(model, filename, false);
    }

    /**
     * With merge, the transitions between one pair of locations are written as one edge.
     */
    public static void dot(NfaModel model, String filename, boolean merge) {
        MultiDiGraphModel presentationModel = statemachine.model.fsm.moore.file.Export.decomposeToPresentationModel(model);
        renderFromPresentationModel(merge ? statemachine.model.fsm.moore.file.Export.mergeTransitions(presentationModel)
                : presentationModel, filename);
    }
}
