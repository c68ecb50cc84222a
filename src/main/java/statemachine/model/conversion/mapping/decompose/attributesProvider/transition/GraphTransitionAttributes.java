/*
 * Supplies a graph transition's attributes by returning the result of its own getAttributes call,
 * adding no keys and removing none.
 */
package statemachine.model.conversion.mapping.decompose.attributesProvider.transition;

import statemachine.interfaces.model.AttributeProvider;
import statemachine.model.elements.transition.GraphTransition;
import statemachine.util.Attributes;

public class GraphTransitionAttributes implements AttributeProvider<GraphTransition> {

    public GraphTransitionAttributes() {
    }

    @Override
    public Attributes getAttributes(GraphTransition transition) {
        return transition.getAttributes();
    }

}
