package statemachine.model.elements.location;

import org.eclipse.jdt.annotation.NonNullByDefault;
import org.eclipse.jdt.annotation.Nullable;

import statemachine.interfaces.system.statemarkers.SystemState;

/**
 * A location that is also the system state of a finite state machine.
 */
@NonNullByDefault
public class LocationState extends BaseDescriptorLocation implements SystemState {

	public LocationState(String id) {
		this(id, null);
	}

	public LocationState(String id, @Nullable String descriptor) {
		super(id, descriptor);
	}

	@Override
	public LocationState withId(String newId) {
		return new LocationState(newId, getDescriptor());
	}
}
