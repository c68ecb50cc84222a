/*
 * Reads an IA from a file in two stages. First the file is parsed into a generic multigraph with
 * descriptor locations and IA-labelled transitions. Mapper then composes that graph into any IA
 * builder using LocationStateFactory and IaTransitionFactory. IaNonDetModelFrom chains the two
 * stages with a fresh nondeterministic builder.
 */
package statemachine.model.fsm.ia.file;

import statemachine.model.conversion.mapping.Mapper;
import statemachine.model.conversion.serialization.Serializer;
import statemachine.model.conversion.serialization.parse.label.IaLabelParser;
import statemachine.model.conversion.serialization.parse.location.DescriptorLocationParser;
import statemachine.model.conversion.serialization.parse.transition.LabelTransitionParser;
import statemachine.model.fsm.ia.IaBaseModel;
import statemachine.model.fsm.ia.IaNonDetModel;
import statemachine.model.fsm.lts.file.LocationStateFactory;
import statemachine.model.graphs.digraph.DiGraphModelInterface;
import statemachine.model.graphs.digraph.MultiDiGraphModel;

public class Import {

	/**
	 * Labels are read as "?input", "!output" or "_hidden".
	 */
	public static MultiDiGraphModel parseToPresentationModel(String filename) {
		return Serializer.parseToPresentationModel(filename, new DescriptorLocationParser(),
				new LabelTransitionParser(new IaLabelParser()));
	}

	/**
	 * Adds the transitions and the start location of the presentation model to the builder.
	 */
	public static <B extends IaBaseModel.ImmutableBuilder> void composeFromPresentationModel(
			DiGraphModelInterface presentationModel, B builder) {
		// Generic over the builder, so the same graph can fill the builder of either IA model; the
		// caller must call build afterwards.
		Mapper.composeFromPresentationModel(presentationModel, new LocationStateFactory(), new IaTransitionFactory(), builder);
	}

	public static IaNonDetModel IaNonDetModelFrom(String filename) {
		IaNonDetModel.ImmutableBuilder builder = new IaNonDetModel.ImmutableBuilder();
		composeFromPresentationModel(parseToPresentationModel(filename), builder);
		return builder.build();
	}
}
