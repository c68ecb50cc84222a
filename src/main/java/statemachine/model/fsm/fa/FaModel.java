package statemachine.model.fsm.fa;

import com.google.common.collect.ImmutableSet;

import org.eclipse.jdt.annotation.NonNullByDefault;

import statemachine.interfaces.model.types.ModelFiniteAcceptor;
import statemachine.model.elements.action.InputAction;
import statemachine.model.elements.location.MooreLocationState;
import statemachine.model.elements.transition.InputMooreTransition;
import statemachine.model.fsm.moore.MooreModel;

/**
 * Finite acceptor seen as a Moore model whose location outputs are ACCEPT or REJECT.
 */
@NonNullByDefault
public interface FaModel extends MooreModel,
        ModelFiniteAcceptor<InputAction, MooreLocationState, MooreLocationState, InputMooreTransition> {

    /**
     * Declared once more, as both super interfaces declare it and javac finds calls on an FaModel
     * type variable ambiguous.
     */
    @Override
    ImmutableSet<InputMooreTransition> getModelTransitions(MooreLocationState location, InputAction input);
}
