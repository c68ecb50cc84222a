/*
 * A directed transition labelled by an action of type A that also has the system-side
 * action-triggered marker, so one object serves both views.
 */
package statemachine.interfaces.model.transitions;

import org.eclipse.jdt.annotation.NonNullByDefault;

import statemachine.interfaces.model.actionmarkers.ModelAction;
import statemachine.interfaces.model.locations.ModelLocation;
import statemachine.interfaces.system.transitionmarkers.SystemActionTriggeredTransition;

@NonNullByDefault
public interface ModelActionTransition<A extends ModelAction, L extends ModelLocation> extends ModelDirectedTransition<L>,
        SystemActionTriggeredTransition {

    /**
     * Under NonNullByDefault the returned action is non-null unless marked otherwise.
     */
    A getAction();

}
