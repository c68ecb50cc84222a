package statemachine.model.algorithm;

import java.util.HashSet;

import statemachine.interfaces.model.locations.ModelLocation;
import statemachine.interfaces.model.transitions.ModelTransition;
import statemachine.interfaces.model.types.ModelGraph;

/**
 * Dead locks (sinks) of a model.
 */
public class DetermineDeadLocks {

	/**
	 * @return the locations without any outgoing transition
	 */
	public static <L extends ModelLocation, T extends ModelTransition<L>> HashSet<L> execute(ModelGraph<L, T> model) {
		HashSet<L> deadLocks = new HashSet<>();
		for (L location : model.getLocations()) {
			if (model.getModelTransitions(location).isEmpty()) {
				deadLocks.add(location);
			}
		}
		return deadLocks;
	}
}
