/*
 * Contract that rebuilds an intermediate graph location into its final form.
 */
package statemachine.model.conversion.serialization.parse;

import statemachine.model.elements.location.GraphLocation;

public interface LocationParser {
    public GraphLocation parse(GraphLocation intermediateLocation);
}
