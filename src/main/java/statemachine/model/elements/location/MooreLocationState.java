package statemachine.model.elements.location;

import org.eclipse.jdt.annotation.NonNullByDefault;
import org.eclipse.jdt.annotation.Nullable;

import statemachine.interfaces.system.statemarkers.SystemState;
import statemachine.model.elements.action.OutputAction;

/**
 * A location with an output that is also the system state of a Moore machine or acceptor. The
 * output instance is kept as given, since acceptors compare it by identity.
 */
@NonNullByDefault
public class MooreLocationState extends BaseMooreLocation<OutputAction> implements SystemState {

	public MooreLocationState(String id, @Nullable String descriptor, OutputAction output) {
		super(id, descriptor, output);
	}

	@Override
	public MooreLocationState withId(String newId) {
		return new MooreLocationState(newId, getDescriptor(), getOutput());
	}
}
