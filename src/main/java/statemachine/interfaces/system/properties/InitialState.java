/*
 * Supplies where execution starts: a start system state and a start model location, returned
 * separately.
 */
package statemachine.interfaces.system.properties;

import statemachine.interfaces.model.locations.ModelLocation;
import statemachine.interfaces.system.statemarkers.SystemState;

public interface InitialState<L extends ModelLocation,S extends SystemState> {

    S getStartState();
    L getStartLocation();

}
