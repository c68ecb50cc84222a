package statemachine.model.conversion.mapping;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import org.javatuples.Pair;

import statemachine.interfaces.model.AttributeProvider;
import statemachine.interfaces.model.BaseImmutableBuilder;
import statemachine.interfaces.model.LocationFactory;
import statemachine.interfaces.model.TransitionFactory;
import statemachine.interfaces.model.locations.ModelLocation;
import statemachine.interfaces.model.transitions.ModelTransition;
import statemachine.interfaces.model.types.ModelGraph;
import statemachine.model.elements.location.GraphLocation;
import statemachine.model.elements.transition.DiGraphTransition;
import statemachine.model.graphs.digraph.DiGraphModelInterface;
import statemachine.model.graphs.digraph.MultiDiGraphModel;

/**
 * Maps models to presentation models (a MultiDiGraphModel whose elements only carry attributes) and
 * back.
 */
public class Mapper {

	/**
	 * Same as {@link #decomposeToPresentationModelDirect} with the given start location.
	 */
	public static <L extends ModelLocation, T extends ModelTransition<L>> MultiDiGraphModel decomposeToPresentationModel(
			ModelGraph<L, T> model, L startLocation, AttributeProvider<? super L> locationAttributes,
			AttributeProvider<? super T> transitionAttributes) {
		return decomposeToPresentationModelDirect(model, locationAttributes, transitionAttributes, Optional.of(startLocation));
	}

	/**
	 * Each location becomes a GraphLocation with the same id and a copy of the attributes the
	 * provider gives, each transition a DiGraphTransition from the first to the second of its
	 * locations; undirected transitions thus get the direction they were built with.
	 */
	public static <L extends ModelLocation, T extends ModelTransition<L>> MultiDiGraphModel decomposeToPresentationModelDirect(
			ModelGraph<L, T> model, AttributeProvider<? super L> locationAttributes,
			AttributeProvider<? super T> transitionAttributes, Optional<L> startLocation) {
		MultiDiGraphModel.ImmutableBuilder builder = new MultiDiGraphModel.ImmutableBuilder();
		Map<L, GraphLocation> locationMap = new HashMap<>();
		for (L location : model.getLocations()) {
			GraphLocation graphLocation = new GraphLocation(location.getId(),
					locationAttributes.getAttributes(location).getMap());
			locationMap.put(location, graphLocation);
			builder.addLocation(graphLocation);
		}
		for (T transition : model.getModelTransitions()) {
			Pair<L, L> pair = transition.getLocations();
			builder.addTransition(new DiGraphTransition(locationMap.get(pair.getValue0()), locationMap.get(pair.getValue1()),
					transitionAttributes.getAttributes(transition)));
		}
		startLocation.ifPresent(location -> builder.setStartLocation(locationMap.get(location)));
		return builder.build();
	}

	/**
	 * Adds every transition of the presentation model to the builder and sets its start location.
	 * Locations without transitions are left to the caller, as the builder interface cannot add
	 * them.
	 */
	public static <L extends ModelLocation, T extends ModelTransition<L>> void composeFromPresentationModel(
			DiGraphModelInterface presentationModel, LocationFactory<L> locationFactory,
			TransitionFactory<L, T> transitionFactory, BaseImmutableBuilder<L, T> builder) {
		Map<GraphLocation, L> locationMap = new HashMap<>();
		for (GraphLocation location : presentationModel.getLocations()) {
			locationMap.put(location, locationFactory.composeFromPresentationModel(location));
		}
		for (DiGraphTransition transition : presentationModel.getModelTransitions()) {
			builder.addTransition(transitionFactory.composeFromPresentationModel(locationMap, transition));
		}
		presentationModel.getStartLocation().ifPresent(location -> builder.setStartLocation(locationMap.get(location)));
	}
}
