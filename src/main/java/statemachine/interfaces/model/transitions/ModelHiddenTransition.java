/*
 * A directed transition labelled by a hidden action of type IA that also has the system-side
 * internal-transition marker, so one object serves both views.
 */
package statemachine.interfaces.model.transitions;

import org.eclipse.jdt.annotation.NonNullByDefault;

import statemachine.interfaces.model.actionmarkers.ModelHiddenAction;
import statemachine.interfaces.model.locations.ModelLocation;
import statemachine.interfaces.system.transitionmarkers.SystemTriggeredInternalTransition;

@NonNullByDefault
public interface ModelHiddenTransition<IA extends ModelHiddenAction, L extends ModelLocation> extends ModelDirectedTransition<L>, SystemTriggeredInternalTransition {

    /**
     * Under NonNullByDefault the returned hidden action is non-null unless marked otherwise.
     */
    IA getHiddenAction();

}
