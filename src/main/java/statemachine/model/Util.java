package statemachine.model;

import java.util.Collection;
import java.util.Optional;

/**
 * Helpers shared by the model types.
 */
public class Util {

	private Util() {
	}

	/**
	 * The only transition of a deterministic choice: empty for none, the transition for one.
	 *
	 * @throws RuntimeException when there is more than one, i.e. the model is not deterministic
	 */
	public static <T> Optional<T> getOptionalTransition(Collection<T> transitions) {
		if (transitions.size() > 1)
			throw new RuntimeException("nondeterministic: more than one transition " + transitions);
		return transitions.stream().findFirst();
	}
}
