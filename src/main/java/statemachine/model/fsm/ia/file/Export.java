package statemachine.model.fsm.ia.file;

import statemachine.model.algorithm.DetermineCanonicalGraph;
import statemachine.model.conversion.mapping.Mapper;
import statemachine.model.conversion.mapping.decompose.attributesProvider.location.LocationAttributes;
import statemachine.model.conversion.mapping.decompose.attributesProvider.transition.IaTransitionAttributes;
import statemachine.model.conversion.serialization.Serializer;
import statemachine.model.elements.location.LocationState;
import statemachine.model.fsm.ia.IaModel;
import statemachine.model.fsm.ia.IaNonDetModel;
import statemachine.model.graphs.digraph.DiGraphModelInterface;
import statemachine.model.graphs.digraph.MultiDiGraphModel;

public class Export {

	/**
	 * Locations carry their "descriptor", transitions one of "input", "output" or "hidden".
	 */
	public static MultiDiGraphModel decomposeToPresentationModel(IaModel model) {
		return Mapper.decomposeToPresentationModel(model, model.getStartLocation(), new LocationAttributes<LocationState>(),
				new IaTransitionAttributes());
	}

	/**
	 * The presentation model with canonical location ids, and the map from the old ids to them.
	 */
	public static DetermineCanonicalGraph.Result decomposeToPresentationModelWithMapping(IaNonDetModel model) {
		return DetermineCanonicalGraph.execute(decomposeToPresentationModel(model));
	}

	/**
	 * The format follows the extension of filepath.
	 */
	public static void renderFromPresentationModel(DiGraphModelInterface presentationModel, String filepath) {
		Serializer.renderFromPresentationModel(presentationModel, filepath, "descriptorLocation.stg", "iaTransition.stg");
	}

	/**
	 * Renders DOT text.
	 */
	public static String renderFromPresentationModel(DiGraphModelInterface presentationModel) {
		return Serializer.renderToString(presentationModel, "dot", "descriptorLocation.stg", "iaTransition.stg");
	}

	/**
	 * Writes the model in the format of the file's extension.
	 */
	public static void toFile(IaNonDetModel model, String filepath) {
		renderFromPresentationModel(decomposeToPresentationModel(model), filepath);
	}
}
