/*
 * Reads a Mealy model file into a multi-edge graph and turns that graph into a Mealy model.
 * Parsing uses the descriptor location parser and the Mealy transition parser. Composing maps each
 * graph location and edge through the location-state and Mealy transition factories into a
 * builder. MealyNonDetModelFrom chains both steps on a fresh nondeterministic builder and then
 * builds it.
 */
package statemachine.model.fsm.mealy.file;

import statemachine.model.conversion.mapping.Mapper;
import statemachine.model.conversion.serialization.Serializer;
import statemachine.model.conversion.serialization.parse.location.DescriptorLocationParser;
import statemachine.model.conversion.serialization.parse.transition.MealyTransitionParser;
import statemachine.model.fsm.lts.file.LocationStateFactory;
import statemachine.model.fsm.mealy.MealyBaseModel;
import statemachine.model.fsm.mealy.MealyNonDetModel;
import statemachine.model.graphs.digraph.DiGraphModelInterface;
import statemachine.model.graphs.digraph.MultiDiGraphModel;

public class Import {

    /**
     * Labels are read as "input / output".
     */
    public static MultiDiGraphModel parseToPresentationModel(String filename) {
        return Serializer.parseToPresentationModel(filename, new DescriptorLocationParser(), new MealyTransitionParser());
    }

    /**
     * Adds the transitions and the start location of the presentation model to the builder.
     */
    public static void composeFromPresentationModel(DiGraphModelInterface presentationModel,
            MealyBaseModel.ImmutableBuilder<?> builder) {
        // MealyTransitionFactory throws IllegalArgumentException for an edge missing its input or
        // output attribute, so one bad label stops the whole composition.
        Mapper.composeFromPresentationModel(presentationModel, new LocationStateFactory(), new MealyTransitionFactory(),
                builder);
    }

    /**
     * A file without a start marker starts in its first location.
     */
    public static MealyNonDetModel MealyNonDetModelFrom(String filename) {
        MealyNonDetModel.ImmutableBuilder builder = new MealyNonDetModel.ImmutableBuilder();
        // The parse variant used here requires a start location, unlike parseToPresentationModel
        // above.
        composeFromPresentationModel(Serializer.parseToPresentationModelRequiringStartLocation(filename,
                new DescriptorLocationParser(), new MealyTransitionParser()), builder);
        // Building comes last, after every transition and the start location are in the builder.
        return builder.build();
    }
}
