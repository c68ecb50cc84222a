/*
 * Supplies a directed-graph transition's attributes by returning its own getAttributes result as
 * is; the model type detector reads this same attribute set directly.
 */
package statemachine.model.conversion.mapping.decompose.attributesProvider.transition;

import statemachine.interfaces.model.AttributeProvider;
import statemachine.model.elements.transition.DiGraphTransition;
import statemachine.util.Attributes;

public class DiGraphTransitionAttributes implements AttributeProvider<DiGraphTransition> {

    public DiGraphTransitionAttributes() {
    }

    @Override
    public Attributes getAttributes(DiGraphTransition transition) {
        return transition.getAttributes();
    }

}
