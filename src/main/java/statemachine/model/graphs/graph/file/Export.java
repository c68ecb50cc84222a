/*
 * Writes an undirected graph model out in two stages. First it decomposes the model into a
 * directed multigraph presentation model, using location and transition attribute providers and
 * the model's start location. Then it renders that presentation model through location and
 * transition templates under the undirected graph setting.
 */
package statemachine.model.graphs.graph.file;

import statemachine.model.conversion.mapping.Mapper;
import statemachine.model.conversion.mapping.decompose.attributesProvider.location.GraphLocationAttributes;
import statemachine.model.conversion.mapping.decompose.attributesProvider.transition.GraphTransitionAttributes;
import statemachine.model.conversion.serialization.Serializer;
import statemachine.model.graphs.digraph.DiGraphModelInterface;
import statemachine.model.graphs.digraph.MultiDiGraphModel;
import statemachine.model.graphs.graph.GraphModelInterface;

public class Export {

	public static MultiDiGraphModel decomposeToPresentationModel(GraphModelInterface model) {
		GraphLocationAttributes locAttrProvider = new GraphLocationAttributes();
		GraphTransitionAttributes transAttrProvider = new GraphTransitionAttributes();
		return Mapper.decomposeToPresentationModelDirect(model, locAttrProvider, transAttrProvider, model.getStartLocation());
	}
	/**
	 * Writes the result to the given path; the overload below returns the rendered text instead
	 * and passes the dot format explicitly.
	 */
	public static void renderFromPresentationModel(DiGraphModelInterface presentationModel, String filepath) {
		Serializer.renderFromPresentationModel(presentationModel, filepath, "graphLocation.stg", "graphTransition.stg", "undirectedGraph");
	}

	public static String renderFromPresentationModel(DiGraphModelInterface presentationModel) {
		return Serializer.renderToString(presentationModel, "dot", "graphLocation.stg", "graphTransition.stg", "undirectedGraph");
	}

	/**
	 * Runs both stages in order, and the presentation model is not kept afterwards.
	 */
	public static void toFile(GraphModelInterface model, String filepath) {
		MultiDiGraphModel presentationModel = decomposeToPresentationModel(model);
		renderFromPresentationModel(presentationModel, filepath);
	}

}
