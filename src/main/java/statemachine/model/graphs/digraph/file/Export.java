package statemachine.model.graphs.digraph.file;

import java.util.List;
import java.util.Optional;

import statemachine.model.conversion.mapping.Mapper;
import statemachine.model.conversion.mapping.decompose.attributesProvider.location.GraphLocationAttributes;
import statemachine.model.conversion.mapping.decompose.attributesProvider.transition.DiGraphTransitionAttributes;
import statemachine.model.conversion.serialization.Serializer;
import statemachine.model.elements.location.GraphLocation;
import statemachine.model.graphs.digraph.DiGraphModelInterface;
import statemachine.model.graphs.digraph.MultiDiGraphModel;
import statemachine.model.graphs.digraph.format.Dot;
import statemachine.util.IO;

public class Export {
	
	/**
	 * Build a {@link MultiDiGraphModel} of the presentation model of the input model.
	 * @param model
	 * @return
	 */
	public static MultiDiGraphModel decomposeToPresentationModel(DiGraphModelInterface model) {
		// Without a start location, the direct mapping is used with Optional.empty(), so models
		// lacking a start location can still be exported.
		Optional<GraphLocation> optStartLocation = model.getStartLocation();
		if(optStartLocation.isPresent()) {
			return decomposeToPresentationModel(model, optStartLocation.get());
		} else {
			GraphLocationAttributes locAttrProvider = new GraphLocationAttributes();
			DiGraphTransitionAttributes transAttrProvider = new DiGraphTransitionAttributes();
			return Mapper.decomposeToPresentationModelDirect(model, locAttrProvider, transAttrProvider, Optional.empty());
		}
	}

	/**
	 * Build a {@link MultiDiGraphModel} of the presentation model of the input model.
	 * @param model
	 * @param startLocation
	 * @return
	 */
	public static MultiDiGraphModel decomposeToPresentationModel(DiGraphModelInterface model, GraphLocation startLocation) {
		GraphLocationAttributes locAttrProvider = new GraphLocationAttributes();
		DiGraphTransitionAttributes transAttrProvider = new DiGraphTransitionAttributes();
		return Mapper.decomposeToPresentationModel(model, startLocation, locAttrProvider, transAttrProvider);
	}
	
	
	public static void renderFromPresentationModel(DiGraphModelInterface presentationModel, String filepath) {
		// Both render methods use the same two template files, so file and string output render
		// locations and transitions the same way.
		Serializer.renderFromPresentationModel(presentationModel, filepath, "graphLocation.stg", "digraphTransition.stg");
	}
	
	public static String renderFromPresentationModel(DiGraphModelInterface presentationModel) {
		// The string variant names the "dot" format itself. The file variant passes only the path,
		// which toFile documents as including the extension.
		return Serializer.renderToString(presentationModel, "dot", "graphLocation.stg", "digraphTransition.stg");
	}
	
	/**
	 * Export this DiGraph to a file.
	 * @param model
	 * @param startLocation
	 * @param filepath
	 */
	public static void toFile(DiGraphModelInterface model, GraphLocation startLocation, String filepath) {
		MultiDiGraphModel presentationModel = decomposeToPresentationModel(model, startLocation);
		renderFromPresentationModel(presentationModel, filepath);
	}
	

	/**
	 * Export this DiGraph to a file given filepath including extension.
	 * @param model
	 * @param filepath with extension
	 */
	public static void toFile(DiGraphModelInterface model, String filepath) {
		// This follows the same start-location split as decomposeToPresentationModel(model), so
		// both entry points accept models without a start location.
		Optional<GraphLocation> optStartLocation = model.getStartLocation();
		if(optStartLocation.isPresent()) {
			toFile(model, optStartLocation.get(), filepath);
		} else {
			renderFromPresentationModel(decomposeToPresentationModel(model), filepath);
		}
	}
	
	
	/**
	 * Generate an export to the Graphviz dot format.
	 * @param model
	 * @param filename The whole filename with extension
	 */
	public static void dot(DiGraphModelInterface model, String filename) {
		// This path builds the lines with Dot.export and skips the presentation model and
		// templates, so template changes do not affect it.
		List<String> lines = Dot.export(model);
		IO.writeSmallTextFile(lines, filename);
	}
	
}
