/*
 * An automaton over a single alphabet of action types, whose transitions are directed transitions
 * labelled with actions.
 */
package statemachine.interfaces.model.types;

import com.google.common.collect.ImmutableSet;

import org.eclipse.jdt.annotation.NonNullByDefault;

import statemachine.interfaces.model.actiontypemarkers.ModelActionType;
import statemachine.interfaces.model.locations.ModelLocation;
import statemachine.interfaces.model.transitions.ModelActionTransition;
import statemachine.interfaces.system.statemarkers.SystemState;

@NonNullByDefault
public interface ModelLabelTransitionSystem<MAT extends ModelActionType, L extends ModelLocation,
        S extends SystemState,
        T extends ModelActionTransition<?, L>> extends ModelAutomaton<L, S, T> {

    ImmutableSet<MAT> getAlphabet();

    /**
     * Narrows ModelGraph's per-location lookup by one action type; the result is a set, so several
     * transitions may match.
     */
    ImmutableSet<T> getModelTransitions(L location, MAT actionType);


}
