package statemachine.model.fsm.fa.file;

import statemachine.model.conversion.mapping.Mapper;
import statemachine.model.conversion.serialization.Serializer;
import statemachine.model.conversion.serialization.parse.location.FaLocationParser;
import statemachine.model.conversion.serialization.parse.transition.InputTransitionParser;
import statemachine.model.fsm.fa.DfaModel;
import statemachine.model.fsm.fa.FaBaseModel;
import statemachine.model.fsm.fa.NfaModel;
import statemachine.model.fsm.moore.file.InputMooreTransitionFactory;
import statemachine.model.fsm.moore.file.MooreLocationStateFactory;
import statemachine.model.graphs.digraph.DiGraphModelInterface;
import statemachine.model.graphs.digraph.MultiDiGraphModel;

public class Import {

    /**
     * Parses the file, in any format FileParser reads, to a presentation model whose locations carry
     * "descriptor" and "output" (ACCEPT or REJECT, from the label or the DOT shape) and whose
     * transitions carry "input".
     */
    public static MultiDiGraphModel parseToPresentationModel(String filename) {
        return Serializer.parseToPresentationModel(filename, new FaLocationParser(), new InputTransitionParser());
    }

    /**
     * Adds the transitions and the start location of the presentation model to the builder.
     */
    public static <B extends FaBaseModel.ImmutableBuilder<?>> void composeFromPresentationModel(
            DiGraphModelInterface presentationModel, B builder) {
        Mapper.composeFromPresentationModel(presentationModel, new MooreLocationStateFactory(),
                new InputMooreTransitionFactory(), builder);
    }

    /**
     * Reads every format FileParser reads, despite the name.
     */
    public static NfaModel dot2NfaModel(String filename) {
        NfaModel.ImmutableBuilder builder = new NfaModel.ImmutableBuilder();
        composeFromPresentationModel(parseToPresentationModel(filename), builder);
        return builder.build();
    }

    /**
     * Throws when the FA in the file is not input-deterministic.
     */
    public static DfaModel dot2DfaModel(String filename) {
        return DfaModel.fromFaModel(dot2NfaModel(filename));
    }
}
