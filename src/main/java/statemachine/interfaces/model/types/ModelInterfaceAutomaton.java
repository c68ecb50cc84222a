/*
 * An automaton whose actions fall into three separate alphabets (input, output and hidden), each
 * with its own transition type IT, OT or HT. T remains the general directed transition type
 * inherited from ModelAutomaton. Transitions of each kind can be listed for the whole model, for
 * one location, or for one location and one action type.
 */
package statemachine.interfaces.model.types;

import com.google.common.collect.ImmutableSet;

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

@NonNullByDefault
public interface ModelInterfaceAutomaton<
        MIT extends ModelInputType,
        MOT extends ModelOutputType,
        MHT extends ModelHiddenActionType,
        L extends ModelLocation,
        S extends SystemState,
        T extends ModelDirectedTransition<L>,
        IT extends ModelInputTransition<?, L>,
        OT extends ModelOutputTransition<?, L>,
        HT extends ModelHiddenTransition<?, L>>
        extends ModelAutomaton<L, S, T> {

    /**
     * The type parameters MIT, MOT and MHT keep the three alphabets from being mixed at compile
     * time.
     */
    ImmutableSet<MIT> getInputAlphabet();

    ImmutableSet<MOT> getOutputAlphabet();

    ImmutableSet<MHT> getHiddenAlphabet();

    /**
     * Unlike ModelGraph's getModelTransitions, these return the kind-specific types IT, OT and HT,
     * so callers need no casts.
     */
    ImmutableSet<IT> getModelInputTransitions();

    ImmutableSet<OT> getModelOutputTransitions();

    ImmutableSet<HT> getModelHiddenTransitions();

    ImmutableSet<IT> getModelInputTransitions(L location);

    ImmutableSet<OT> getModelOutputTransitions(L location);

    ImmutableSet<HT> getModelHiddenTransitions(L location);

    /**
     * The action-type argument has the matching alphabet's type, so an output type cannot be
     * passed to an input lookup.
     */
    ImmutableSet<IT> getModelInputTransitions(L location, MIT inputType);

    ImmutableSet<OT> getModelOutputTransitions(L location, MOT outputType);

    ImmutableSet<HT> getModelHiddenTransitions(L location, MHT hiddenType);



}
