/*
 * Builds one transition label from typed symbolic input and output actions, plus optional guard
 * and assignment text.
 */
package statemachine.model.efsm.mealy.conversion;

import java.util.Optional;

import statemachine.model.elements.action.SymbolicInputAction;
import statemachine.model.elements.action.SymbolicOutputAction;

@FunctionalInterface
public interface TransitionLabelFormatter {
	String apply(SymbolicInputAction action, SymbolicOutputAction verdict, Optional<String> guard,
				 Optional<String> assignment);
}
