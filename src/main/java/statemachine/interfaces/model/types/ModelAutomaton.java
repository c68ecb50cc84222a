package statemachine.interfaces.model.types;

import org.eclipse.jdt.annotation.NonNullByDefault;

import statemachine.interfaces.model.locations.ModelLocation;
import statemachine.interfaces.model.transitions.ModelDirectedTransition;
import statemachine.interfaces.system.properties.InitialState;
import statemachine.interfaces.system.statemarkers.SystemState;

/**
 * An automaton is a model graph with directed transitions that also has an initial state.
 *
 * @param <L> the location type
 * @param <S> the system state type
 * @param <T> the directed transition type
 */
@NonNullByDefault
public interface ModelAutomaton<L extends ModelLocation,
        S extends SystemState, T extends ModelDirectedTransition<L>> extends ModelGraph<L, T>, InitialState<L, S> {



}
