package statemachine.interfaces.model.types;

import org.eclipse.jdt.annotation.NonNullByDefault;

import statemachine.interfaces.model.actionmarkers.ModelOutput;
import statemachine.interfaces.model.actiontypemarkers.ModelInputType;
import statemachine.interfaces.model.actiontypemarkers.ModelOutputType;
import statemachine.interfaces.model.locations.ModelOutputLocation;
import statemachine.interfaces.model.transitions.ModelInputTransition;
import statemachine.interfaces.system.actionmarkers.SystemInput;
import statemachine.interfaces.system.actionmarkers.SystemOutput;
import statemachine.interfaces.system.statemarkers.SystemState;

/**
 * To support Extended Moore machines generally defined with an input function and an output function (a programmable Moore machine).
 * The outputs are associated with a system state ("Moore style").
 * And,
 * the model has a way to determine if a transition should be enabled based on an Input.
 * @param <T> the input transition type
 */
@NonNullByDefault
public interface ModelExtendedMoore<SI extends SystemInput, SO extends SystemOutput, S extends SystemState,
        MIT extends ModelInputType, MOT extends ModelOutputType,
        MO extends ModelOutput, OL extends ModelOutputLocation<MO>,
        T extends ModelInputTransition<?, OL>>
        extends ModelMoore<MIT, MOT, MO, OL, S, T> {

    /**
     * Guard check: whether t may fire from system state s on this input; check before
     * evaluateTransition.
     */
    boolean isEnabledTransition(S s, SI input, T t);

    /**
     * Computes the system state reached when t fires from s on the input.
     */
    S evaluateTransition(S s, SI input, T t);

    /**
     * The output depends only on the system state, matching the Moore style.
     */
    SO getOutputAt(S state);

}
