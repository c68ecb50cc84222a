package statemachine.model.fsm.lts.file;

import statemachine.model.conversion.mapping.Mapper;
import statemachine.model.conversion.serialization.Serializer;
import statemachine.model.conversion.serialization.parse.label.LtsLabelParser;
import statemachine.model.conversion.serialization.parse.location.DescriptorLocationParser;
import statemachine.model.conversion.serialization.parse.transition.LabelTransitionParser;
import statemachine.model.fsm.lts.LtsBaseModel;
import statemachine.model.fsm.lts.LtsDetModel;
import statemachine.model.fsm.lts.LtsNonDetModel;
import statemachine.model.graphs.digraph.DiGraphModelInterface;
import statemachine.model.graphs.digraph.MultiDiGraphModel;

public class Import {

    /**
     * Parses the file to a presentation model; any file may be opened as an LTS, so a file without
     * a start marker gets its first location as start.
     */
    public static MultiDiGraphModel parseToPresentationModel(String filename) {
        return Serializer.parseToPresentationModelRequiringStartLocation(filename, new DescriptorLocationParser(),
                new LabelTransitionParser(new LtsLabelParser()));
    }

    /**
     * Adds the transitions and the start location of the presentation model to the builder.
     */
    public static <B extends LtsBaseModel.ImmutableBuilder<?>> void composeFromPresentationModel(
            DiGraphModelInterface presentationModel, B builder) {
        Mapper.composeFromPresentationModel(presentationModel, new LocationStateFactory(), new ActionTransitionFactory(),
                builder);
    }

    public static LtsNonDetModel LtsNonDetModelFrom(String filename) {
        LtsNonDetModel.ImmutableBuilder builder = new LtsNonDetModel.ImmutableBuilder();
        composeFromPresentationModel(parseToPresentationModel(filename), builder);
        return builder.build();
    }

    /**
     * Throws when the LTS in the file is not action-deterministic.
     */
    public static LtsDetModel LtsDetModelFrom(String filename) {
        return LtsDetModel.fromLtsModel(LtsNonDetModelFrom(filename));
    }
}
