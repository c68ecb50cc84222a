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
import statemachine.interfaces.system.actionmarkers.SystemHiddenAction;
import statemachine.interfaces.system.actionmarkers.SystemInput;
import statemachine.interfaces.system.actionmarkers.SystemOutput;
import statemachine.interfaces.system.statemarkers.SystemState;

/**
 * An interface automaton over data: its system actions (SI, SO, SH) carry values and its system
 * states S extend the locations with variable values.
 */
@NonNullByDefault
public interface ModelExtendedInterfaceAutomaton<SI extends SystemInput, SO extends SystemOutput,
        SH extends SystemHiddenAction, S extends SystemState,
        MIT extends ModelInputType, MOT extends ModelOutputType, MHT extends ModelHiddenActionType,
        L extends ModelLocation, T extends ModelDirectedTransition<L>,
        IT extends ModelInputTransition<?, L>, OT extends ModelOutputTransition<?, L>,
        HT extends ModelHiddenTransition<?, L>>
        extends ModelInterfaceAutomaton<MIT, MOT, MHT, L, S, T, IT, OT, HT> {

}
