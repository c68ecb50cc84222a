package statemachine.model.efsm.mealy.conversion;

import org.javatuples.Quartet;

/**
 * All four parts come back as strings, not as symbolic actions.
 */
@FunctionalInterface
public interface TransitionLabelParser {
	/**
	 * 
	 * @param label input
	 * @return quartet ( action, verdict, guard, update )
	 */
	Quartet<String, String, String, String> apply(String label);
}
