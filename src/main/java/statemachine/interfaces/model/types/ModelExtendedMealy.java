package statemachine.interfaces.model.types;

import org.eclipse.jdt.annotation.NonNullByDefault;

import statemachine.interfaces.model.actionmarkers.ModelInput;
import statemachine.interfaces.model.actionmarkers.ModelOutput;
import statemachine.interfaces.model.actiontypemarkers.ModelInputType;
import statemachine.interfaces.model.actiontypemarkers.ModelOutputType;
import statemachine.interfaces.model.locations.ModelLocation;
import statemachine.interfaces.model.transitions.ModelMealyTransition;
import statemachine.interfaces.system.actionmarkers.SystemInput;
import statemachine.interfaces.system.actionmarkers.SystemOutput;
import statemachine.interfaces.system.statemarkers.SystemState;

/**
 * A Mealy machine over data: its system inputs and outputs (SI, SO) carry values and its system
 * states S extend the locations with variable values.
 */
@NonNullByDefault
public interface ModelExtendedMealy<SI extends SystemInput, SO extends SystemOutput, S extends SystemState,
        MI extends ModelInput, MO extends ModelOutput,
        MIT extends ModelInputType, MOT extends ModelOutputType,
        L extends ModelLocation, T extends ModelMealyTransition<MI, MO, L>>
        extends ModelMealy<MIT, MOT, L, S, T> {

}
