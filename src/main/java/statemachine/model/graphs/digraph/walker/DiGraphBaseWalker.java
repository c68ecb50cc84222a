package statemachine.model.graphs.digraph.walker;

import com.google.common.collect.ImmutableSet;

import org.eclipse.jdt.annotation.NonNull;
import org.eclipse.jdt.annotation.NonNullByDefault;

import statemachine.interfaces.system.walker.CurrentState;
import statemachine.interfaces.system.walker.ResetState;
import statemachine.interfaces.system.walker.StartLocation;
import statemachine.model.elements.location.GraphLocation;
import statemachine.model.elements.transition.DiGraphTransition;
import statemachine.model.graphs.digraph.DiGraphModelInterface;

/**
 * Walks a directed graph model one transition at a time, remembering where a trace starts so it
 * can be reset there.
 */
@NonNullByDefault
public class DiGraphBaseWalker<M extends DiGraphModelInterface> implements CurrentState<GraphLocation>,
	ResetState<GraphLocation>, StartLocation<GraphLocation> {

    protected final M model;
    protected GraphLocation currentLocation;
    // keep track of start location, when the walker has to start (or reset) at a different start location
    // and currentState has to be reset to that location
    protected GraphLocation traceStartLocation;

    public DiGraphBaseWalker(M model, GraphLocation startLocation) {
	this.model = model;
	// resetState returns here, not to any location later given to setState.
	this.traceStartLocation = startLocation; // keep track of start location
	this.currentLocation = startLocation;
    }

    public GraphLocation getLocation() {
	return currentLocation;
    }

	public @NonNull M getModel() {
		return model;
	}

    /**
     * Only the outgoing set of the current location; it changes after every step or setState.
     */
    public ImmutableSet<DiGraphTransition> getEnabledTransitions() {
	return model.getModelTransitions(currentLocation);
    }
    /**
     * Steps to next location
     * @param transition the transition to take; it has to start at the current location
     */
    public void step(DiGraphTransition transition) {
	// Rejects any transition whose source is not the current location, so the walker can never
	// jump across the graph.
	if (!transition.getSource().equals(currentLocation)) {
		throw new IllegalArgumentException("transition '" + transition
				+ "' does not start at the current location '" + currentLocation + "'");
	}

	currentLocation = transition.getDestination();
    }

	@Override
	public GraphLocation getState() {
		return currentLocation;
	}
	@Override
	public void setState(GraphLocation state) {
		currentLocation = state;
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
