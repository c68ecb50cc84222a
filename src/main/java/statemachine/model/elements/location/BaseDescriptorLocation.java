/*
 * Adds a nullable descriptor to a location and makes it part of equality, while the hash stays the
 * one BaseLocation computes from the id.
 */
package statemachine.model.elements.location;

import java.util.Objects;

import org.eclipse.jdt.annotation.NonNullByDefault;
import org.eclipse.jdt.annotation.Nullable;

/**
 * A location with an optional descriptor (null when it has none).
 */
@NonNullByDefault
public abstract class BaseDescriptorLocation extends BaseLocation {

	private final @Nullable String descriptor;

	protected BaseDescriptorLocation(String id, @Nullable String descriptor) {
		super(id);
		this.descriptor = descriptor;
	}

	public @Nullable String getDescriptor() {
		return descriptor;
	}

	@Override
	public boolean equals(@Nullable Object obj) {
		// super.equals has already matched the class, so the cast cannot fail; Objects.equals
		// counts two null descriptors as equal.
		return super.equals(obj) && Objects.equals(descriptor, ((BaseDescriptorLocation) obj).descriptor);
	}

	@Override
	public int hashCode() {
		// Locations differing only in descriptor share a hash yet stay unequal.
		return super.hashCode();
	}
}
