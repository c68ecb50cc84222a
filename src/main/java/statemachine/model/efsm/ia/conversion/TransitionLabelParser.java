package statemachine.model.efsm.ia.conversion;

import org.javatuples.Quartet;

/**
 * Splits one transition label string into action, verdict, guard and update parts.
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
