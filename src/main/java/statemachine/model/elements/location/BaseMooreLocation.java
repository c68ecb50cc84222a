/*
 * Adds an output to a descriptor location; equality then needs equal class, id, descriptor and
 * output, while the hash still comes from the id alone.
 */
package statemachine.model.elements.location;

import org.eclipse.jdt.annotation.NonNullByDefault;
import org.eclipse.jdt.annotation.Nullable;

import statemachine.interfaces.model.actionmarkers.ModelOutput;
import statemachine.interfaces.model.locations.ModelOutputLocation;

/**
 * A location carrying the output given once it is reached.
 */
@NonNullByDefault
public abstract class BaseMooreLocation<O extends ModelOutput> extends BaseDescriptorLocation
		implements ModelOutputLocation<O> {

	private final O output;

	protected BaseMooreLocation(String id, @Nullable String descriptor, O output) {
		super(id, descriptor);
		this.output = output;
	}

	@Override
	public O getOutput() {
		return output;
	}

	@Override
	public boolean equals(@Nullable Object obj) {
		// Evaluated only after super.equals has matched the class, so the cast holds; the output
		// is compared with its own equals.
		return super.equals(obj) && output.equals(((BaseMooreLocation<?>) obj).output);
	}

	@Override
	public int hashCode() {
		return super.hashCode();
	}
}
