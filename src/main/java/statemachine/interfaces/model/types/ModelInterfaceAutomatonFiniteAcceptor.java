/*
 * Adds a single query, isAccepting, to the interface automaton contract, passing every type
 * parameter through unchanged to ModelInterfaceAutomaton, so an implementation is at once that
 * automaton and a finite acceptor.
 */
package statemachine.interfaces.model.types;

import org.eclipse.jdt.annotation.NonNullByDefault;

import statemachine.interfaces.model.actiontypemarkers.ModelHiddenActionType;
import statemachine.interfaces.model.actiontypemarkers.ModelInputType;
import statemachine.interfaces.model.actiontypemarkers.ModelOutputType;
import statemachine.interfaces.model.locations.ModelLocation;
import statemachine.interfaces.model.transitions.ModelDirectedTransition;
import statemachine.interfaces.model.transitions.ModelHiddenTransition;
import statemachine.interfaces.model.transitions.ModelInputTransition;
import statemachine.interfaces.model.transitions.ModelOutputTransition;
import statemachine.interfaces.system.statemarkers.SystemState;

/**
 * An interface automaton whose locations accept or reject.
 */
@NonNullByDefault
public interface ModelInterfaceAutomatonFiniteAcceptor<
        MIT extends ModelInputType,
        MOT extends ModelOutputType,
        MHT extends ModelHiddenActionType,
        L extends ModelLocation,
        S extends SystemState,
        T extends ModelDirectedTransition<L>,
        IT extends ModelInputTransition<?, L>,
        OT extends ModelOutputTransition<?, L>,
        HT extends ModelHiddenTransition<?, L>>
        extends ModelInterfaceAutomaton<MIT, MOT, MHT, L, S, T, IT, OT, HT> {

    /**
     * Takes a location L rather than a system state S, so acceptance is decided from the location
     * alone and is the same for every state at that location.
     */
    boolean isAccepting(L location);
}
