package statemachine.model.fsm.fa.walker;

import org.eclipse.jdt.annotation.NonNullByDefault;

import statemachine.model.fsm.fa.FaModel;
import statemachine.model.fsm.moore.walker.MooreBaseWalker;

/**
 * Moore walker over an FA; each step returns ACCEPT or REJECT for the location reached.
 */
@NonNullByDefault
public abstract class FaBaseWalker<M extends FaModel> extends MooreBaseWalker<M> {

    public FaBaseWalker(final M model) {
        super(model);
    }
}
