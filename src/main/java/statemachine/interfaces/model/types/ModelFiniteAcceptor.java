package statemachine.interfaces.model.types;

import com.google.common.collect.ImmutableSet;

import org.eclipse.jdt.annotation.NonNullByDefault;

import statemachine.interfaces.model.actiontypemarkers.ModelInputType;
import statemachine.interfaces.model.locations.ModelLocation;
import statemachine.interfaces.model.transitions.ModelInputTransition;
import statemachine.interfaces.system.statemarkers.SystemState;

/**
 * A finite acceptor over an input alphabet with accepting locations.
 */
@NonNullByDefault
public interface ModelFiniteAcceptor<MIT extends ModelInputType,
        L extends ModelLocation,
        S extends SystemState,
        T extends ModelInputTransition<?, L>>
        extends ModelAutomaton<L, S, T> {

    /**
     * Input types this acceptor reads; they are the keys for getModelTransitions(location,
     * inputType).
     */
    ImmutableSet<MIT> getInputAlphabet();

    /**
     * get the set of transitions for the given location and input type.
     * @param location a model location
     * @param inputType an input action type
     * @return the set of transitions for the given location and input type
     */
    ImmutableSet<T> getModelTransitions(L location, MIT inputType);

    /**
     * True when a run that ends in this location accepts its input.
     */
    boolean isAccepting(L location);

}
