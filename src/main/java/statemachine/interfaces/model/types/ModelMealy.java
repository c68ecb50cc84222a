package statemachine.interfaces.model.types;

import com.google.common.collect.ImmutableSet;

import org.eclipse.jdt.annotation.NonNullByDefault;

import statemachine.interfaces.model.actiontypemarkers.ModelInputType;
import statemachine.interfaces.model.actiontypemarkers.ModelOutputType;
import statemachine.interfaces.model.locations.ModelLocation;
import statemachine.interfaces.model.transitions.ModelMealyTransition;
import statemachine.interfaces.system.statemarkers.SystemState;

/**
 * ModelMealy defines a basic Mealy machine with an input alphabet and an output alphabet.
 * Outputs belong to transitions rather than to locations.
 */
@NonNullByDefault
public interface ModelMealy<MIT extends ModelInputType,
        MOT extends ModelOutputType,
        L extends ModelLocation,
        S extends SystemState,
        T extends ModelMealyTransition<?, ?, L>>
        extends ModelAutomaton<L, S, T> {

    ImmutableSet<MIT> getInputAlphabet();

    /**
     * Output types are carried by transitions, not by locations as in ModelMoore.
     */
    ImmutableSet<MOT> getOutputAlphabet();


    /**
     * Transitions at this location for the input type; each carries its own output.
     */
    ImmutableSet<T> getModelTransitions(L location, MIT inputType);

}
