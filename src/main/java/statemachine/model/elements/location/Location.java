package statemachine.model.elements.location;

import org.eclipse.jdt.annotation.NonNullByDefault;
import org.eclipse.jdt.annotation.Nullable;

/**
 * A location of an extended state machine; its system state is an ExtendedState.
 */
@NonNullByDefault
public class Location extends BaseDescriptorLocation {

	public Location(String id, @Nullable String descriptor) {
		super(id, descriptor);
	}

	@Override
	public Location withId(String newId) {
		return new Location(newId, getDescriptor());
	}
}
