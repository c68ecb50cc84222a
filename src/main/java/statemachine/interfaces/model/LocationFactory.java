/*
 * Turns one GraphLocation from the presentation model into a model location of type L.
 */
package statemachine.interfaces.model;

import statemachine.interfaces.model.locations.ModelLocation;
import statemachine.model.elements.location.GraphLocation;

public interface LocationFactory<L extends ModelLocation> {

    L composeFromPresentationModel(GraphLocation graphLocation);
}
