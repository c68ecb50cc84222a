/*
 * Binds an automaton's type parameters together. Locations must be ModelOutputLocation over MO,
 * and transitions must be input transitions between those locations. A step is therefore found by
 * location and input type, and its output is read from a location rather than from the transition.
 */
package statemachine.interfaces.model.types;

import com.google.common.collect.ImmutableSet;

import org.eclipse.jdt.annotation.NonNullByDefault;

import statemachine.interfaces.model.actionmarkers.ModelOutput;
import statemachine.interfaces.model.actiontypemarkers.ModelInputType;
import statemachine.interfaces.model.actiontypemarkers.ModelOutputType;
import statemachine.interfaces.model.locations.ModelOutputLocation;
import statemachine.interfaces.model.transitions.ModelInputTransition;
import statemachine.interfaces.system.statemarkers.SystemState;

/**
 * A Moore machine with an input alphabet and an output alphabet.
 * The outputs are carried by the locations ("Moore style").
 */
@NonNullByDefault
public interface ModelMoore<MIT extends ModelInputType,
        MOT extends ModelOutputType,
        MO extends ModelOutput,
        OL extends ModelOutputLocation<MO>,
        S extends SystemState,
        T extends ModelInputTransition<?, OL>>
        extends ModelAutomaton<OL, S, T> {
    ImmutableSet<MIT> getInputAlphabet();

    ImmutableSet<MOT> getOutputAlphabet();


    /**
     * The result is a set, so more than one transition may match a given location and input type.
     */
    ImmutableSet<T> getModelTransitions(OL location, MIT inputType);
}
