package statemachine.model.elements.state;

import com.google.common.collect.ImmutableMap;

import java.util.Map;

import org.antlr.symtab.VariableSymbol;
import org.eclipse.jdt.annotation.NonNullByDefault;

import statemachine.interfaces.system.statemarkers.SystemState;
import statemachine.model.elements.action.Value;
import statemachine.model.elements.location.Location;

/**
 * System state of an extended state machine: the current location and the values of the
 * variables.
 */
@NonNullByDefault
public final class ExtendedState implements SystemState {

	private final Location location;
	private final ImmutableMap<VariableSymbol, Value> valuation;

	public ExtendedState(Location location, Map<VariableSymbol, Value> valuation) {
		this.location = location;
		this.valuation = ImmutableMap.copyOf(valuation);
	}
}
