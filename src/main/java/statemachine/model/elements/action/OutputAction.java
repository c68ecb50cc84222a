/*
 * A named output action that serves as the system and model output and as its own action type.
 */
package statemachine.model.elements.action;

import org.eclipse.jdt.annotation.NonNullByDefault;

import statemachine.interfaces.model.actionmarkers.ModelOutput;
import statemachine.interfaces.model.actiontypemarkers.ModelOutputType;
import statemachine.interfaces.system.actionmarkers.SystemOutput;

@NonNullByDefault
public final class OutputAction extends BaseActionType implements SystemOutput, ModelOutput, ModelOutputType {

	public OutputAction(String name) {
		super(name);
	}

	@Override
	public String toString() {
		// The exclamation-mark prefix marks an output; for example, an output named tea prints as
		// !tea.
		return "!" + getName();
	}
}
