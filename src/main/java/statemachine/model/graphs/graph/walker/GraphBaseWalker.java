package statemachine.model.graphs.graph.walker;

import com.google.common.collect.ImmutableSet;

import org.eclipse.jdt.annotation.NonNull;
import org.eclipse.jdt.annotation.NonNullByDefault;

import statemachine.interfaces.system.walker.ResetState;
import statemachine.interfaces.system.walker.StartLocation;
import statemachine.model.elements.location.GraphLocation;
import statemachine.model.elements.transition.GraphTransition;
import statemachine.model.graphs.graph.GraphModelInterface;

/**
 * Walks an undirected graph model one transition at a time, remembering where a trace starts so it
 * can be reset there.
 */
@NonNullByDefault
public class GraphBaseWalker<M extends GraphModelInterface> implements ResetState<GraphLocation>,
	StartLocation<GraphLocation> {

	protected final M model;
	protected GraphLocation currentLocation;
	// resetState returns here
	protected GraphLocation traceStartLocation;

	public GraphBaseWalker(M model, GraphLocation startLocation) {
		this.model = model;
		this.traceStartLocation = startLocation;
		this.currentLocation = startLocation;
	}

	public GraphLocation getLocation() {
		return currentLocation;
	}

	public @NonNull M getModel() {
		return model;
	}

	/**
	 * Every transition touching the current location.
	 */
	public ImmutableSet<GraphTransition> getEnabledTransitions() {
		return model.getModelTransitions(currentLocation);
	}
	/**
	 * Steps to the other end of the transition
	 * @param transition the transition to take; it has to touch the current location
	 */
	public void step(GraphTransition transition) {
		if (!transition.getLocations().contains(currentLocation)) {
			throw new IllegalArgumentException("transition '" + transition
					+ "' does not touch the current location '" + currentLocation + "'");
		}
		currentLocation = transition.getOtherLocation(currentLocation);
	}

	@Override
	public void resetState() {
		currentLocation = traceStartLocation;
	}

	/**
	 * sets the start location, and updates the currentLocation to the start location.
	 * @param location the new start location
	 */
	@Override
	public void setStartLocation(GraphLocation location) {
		traceStartLocation = location;
		currentLocation = location;
	}

}
