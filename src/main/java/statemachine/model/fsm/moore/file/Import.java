package statemachine.model.fsm.moore.file;

import statemachine.model.conversion.mapping.Mapper;
import statemachine.model.conversion.serialization.Serializer;
import statemachine.model.conversion.serialization.parse.location.MooreLocationParser;
import statemachine.model.conversion.serialization.parse.transition.InputTransitionParser;
import statemachine.model.fsm.moore.MooreBaseModel;
import statemachine.model.fsm.moore.MooreNonDetModel;
import statemachine.model.graphs.digraph.DiGraphModelInterface;
import statemachine.model.graphs.digraph.MultiDiGraphModel;

public class Import {

    /**
     * Parses the file, in any format FileParser reads, to a presentation model whose locations carry
     * "descriptor" and "output" and whose transitions carry "input".
     */
    public static MultiDiGraphModel parseToPresentationModel(String filename) {
        return Serializer.parseToPresentationModel(filename, new MooreLocationParser(), new InputTransitionParser());
    }

    /**
     * Adds the transitions and the start location of the presentation model to the builder.
     */
    public static <B extends MooreBaseModel.ImmutableBuilder<?>> void composeFromPresentationModel(
            DiGraphModelInterface presentationModel, B builder) {
        Mapper.composeFromPresentationModel(presentationModel, new MooreLocationStateFactory(),
                new InputMooreTransitionFactory(), builder);
    }

    public static MooreNonDetModel MooreNonDetModelFrom(String filename) {
        MooreNonDetModel.ImmutableBuilder builder = new MooreNonDetModel.ImmutableBuilder();
        composeFromPresentationModel(parseToPresentationModel(filename), builder);
        return builder.build();
    }
}
