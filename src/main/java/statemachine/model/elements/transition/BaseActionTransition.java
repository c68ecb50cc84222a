package statemachine.model.elements.transition;

import org.eclipse.jdt.annotation.NonNullByDefault;

import statemachine.interfaces.model.locations.ModelLocation;

/**
 * A transition labelled by a single action, printed as that action, e.g. "?a".
 */
@NonNullByDefault
public abstract class BaseActionTransition<A, L extends ModelLocation> extends BaseDirectedTransition<L> {

	protected final A action;

	protected BaseActionTransition(L source, L destination, A action) {
		super(source, destination);
		this.action = action;
	}

	@Override
	public String getLabel() {
		return action.toString();
	}
}
