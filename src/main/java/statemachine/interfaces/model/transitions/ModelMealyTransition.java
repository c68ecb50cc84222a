package statemachine.interfaces.model.transitions;

import org.eclipse.jdt.annotation.NonNullByDefault;

import statemachine.interfaces.model.actionmarkers.ModelInput;
import statemachine.interfaces.model.actionmarkers.ModelOutput;
import statemachine.interfaces.model.locations.ModelLocation;

/**
 * A transition triggered by an input that produces an output on the way ("Mealy style").
 */
@NonNullByDefault
public interface ModelMealyTransition<I extends ModelInput, O extends ModelOutput, L extends ModelLocation>
        extends ModelInputTransition<I, L>, ModelOutputTransition<O, L> {

}
