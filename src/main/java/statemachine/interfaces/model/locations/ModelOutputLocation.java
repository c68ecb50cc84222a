package statemachine.interfaces.model.locations;

import statemachine.interfaces.model.actionmarkers.ModelOutput;

/**
 * A location that carries the output associated with it once it has been reached ("Moore style").
 * @param <O> the output type
 */
public interface ModelOutputLocation<O extends ModelOutput> extends ModelLocation {

    /**
     * Output tied to this location once it is reached; Moore models read outputs here.
     */
    O getOutput();

}
