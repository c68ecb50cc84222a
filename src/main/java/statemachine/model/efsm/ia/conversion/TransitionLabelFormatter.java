/*
 * Turns action, verdict and optional guard and assignment into one transition label.
 */
package statemachine.model.efsm.ia.conversion;

import java.util.Optional;

@FunctionalInterface
public interface TransitionLabelFormatter {
	String apply(String action, String verdict, Optional<String> guard, Optional<String> assignment);
}
