package statemachine.interfaces.model;

import statemachine.util.Attributes;

/**
 * This interface is used to get attributes from graph, diGraph or other objects.
 */
public interface AttributeProvider<X> {

    /**
     * Reads the attributes belonging to the given holder, such as a graph.
     */
    Attributes getAttributes(X graphHolder);

}
