/*
 * Adds accepting locations to a Mealy machine, which keeps its input and output alphabets and its
 * transitions looked up by location and input type.
 */
package statemachine.interfaces.model.types;

import org.eclipse.jdt.annotation.NonNullByDefault;

import statemachine.interfaces.model.actiontypemarkers.ModelInputType;
import statemachine.interfaces.model.actiontypemarkers.ModelOutputType;
import statemachine.interfaces.model.locations.ModelLocation;
import statemachine.interfaces.model.transitions.ModelMealyTransition;
import statemachine.interfaces.system.statemarkers.SystemState;

@NonNullByDefault
public interface ModelMealyFiniteAcceptor<MIT extends ModelInputType,
        MOT extends ModelOutputType,
        L extends ModelLocation,
        S extends SystemState,
        T extends ModelMealyTransition<?, ?, L>> extends ModelMealy<MIT, MOT, L, S, T> {

    /**
     * Acceptance is decided per location; the method takes neither an input nor an output.
     */
    boolean isAccepting(L location);
}
