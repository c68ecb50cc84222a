package statemachine.interfaces.model.transitions;

import org.eclipse.jdt.annotation.NonNullByDefault;

import statemachine.interfaces.model.actionmarkers.ModelInput;
import statemachine.interfaces.model.locations.ModelLocation;
import statemachine.interfaces.system.transitionmarkers.SystemInputTriggeredTransition;

@NonNullByDefault
public interface ModelInputTransition<I extends ModelInput, L extends ModelLocation> extends ModelDirectedTransition<L>, SystemInputTriggeredTransition {

    /**
     * Under NonNullByDefault the returned input is non-null.
     */
    I getInput();

}
