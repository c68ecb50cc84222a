/*
 * Reads a graph file into one of three undirected graph model kinds. The file is first parsed,
 * with raw label parsers for locations and transitions, into a directed multigraph presentation
 * model. Location and transition factories then compose that model into the caller's builder, and
 * calling build on the chosen builder produces the result.
 */
package statemachine.model.graphs.graph.file;

import statemachine.model.conversion.mapping.Mapper;
import statemachine.model.conversion.mapping.compose.factory.location.GraphLocationFactory;
import statemachine.model.conversion.mapping.compose.factory.transition.GraphTransitionFactory;
import statemachine.model.conversion.serialization.Serializer;
import statemachine.model.conversion.serialization.parse.label.RawLabelParser;
import statemachine.model.conversion.serialization.parse.location.LabelLocationParser;
import statemachine.model.conversion.serialization.parse.transition.LabelTransitionParser;
import statemachine.model.elements.location.GraphLocation;
import statemachine.model.graphs.digraph.DiGraphModelInterface;
import statemachine.model.graphs.digraph.MultiDiGraphModel;
import statemachine.model.graphs.graph.GraphBaseModel;
import statemachine.model.graphs.graph.GraphModel;
import statemachine.model.graphs.graph.MultiGraphModel;
import statemachine.model.graphs.graph.SimpleGraphModel;

public class Import {

	public static MultiDiGraphModel parseToPresentationModel(String filename) {
		// parsers for attributes 
		LabelLocationParser locationParser = new LabelLocationParser(new RawLabelParser());
		LabelTransitionParser transitionParser = new LabelTransitionParser(new RawLabelParser());

		return Serializer.parseToPresentationModel(filename, locationParser, transitionParser);
	}

	/**
	 * Only fills the builder; the caller must call build afterwards, as the three entry points
	 * below do.
	 */
	public static <B extends GraphBaseModel.ImmutableBuilder> void composeFromPresentationModel(
			DiGraphModelInterface presentationModel, B builder) {
		// factories for locations and transitions
		GraphLocationFactory locationFactory = new GraphLocationFactory();
		GraphTransitionFactory transitionFactory = new GraphTransitionFactory();

		Mapper.composeFromPresentationModel(presentationModel, locationFactory, transitionFactory, builder);

		// rebuild single locations
		for(GraphLocation location: presentationModel.getLocations()) {
			// Every presentation location is converted and added, so a location touching no
			// transition still ends up in the model.
			builder.addLocation(locationFactory.composeFromPresentationModel(location));
		}

	}

	/**
	 * The entry points differ only in which builder they create, so the model kind decides what
	 * the composed graph may hold.
	 */
	public static SimpleGraphModel SimpleGraphModelFromGeneric(String filename) {
		SimpleGraphModel.ImmutableBuilder builder = new SimpleGraphModel.ImmutableBuilder();
		composeFromPresentationModel(parseToPresentationModel(filename), builder);
		return builder.build();
	}
	public static GraphModel GraphModelFromGeneric(String filename) {
		GraphModel.ImmutableBuilder builder = new GraphModel.ImmutableBuilder();
		composeFromPresentationModel(parseToPresentationModel(filename), builder);
		return builder.build();
	}
	public static MultiGraphModel MultiGraphModelFromGeneric(String filename) {
		MultiGraphModel.ImmutableBuilder builder = new MultiGraphModel.ImmutableBuilder();
		composeFromPresentationModel(parseToPresentationModel(filename), builder);
		return builder.build();
	}


}
