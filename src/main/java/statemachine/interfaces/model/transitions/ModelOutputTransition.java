/*
 * A directed transition labelled by an output of type O; unlike input, hidden and action
 * transitions, it has no system-side marker.
 */
package statemachine.interfaces.model.transitions;

import org.eclipse.jdt.annotation.NonNullByDefault;

import statemachine.interfaces.model.actionmarkers.ModelOutput;
import statemachine.interfaces.model.locations.ModelLocation;

@NonNullByDefault
public interface ModelOutputTransition<O extends ModelOutput, L extends ModelLocation> extends ModelDirectedTransition<L> {

    O getOutput();

}
