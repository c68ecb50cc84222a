/*
 * A named input action that serves as the system and model input and as its own action type.
 */
package statemachine.model.elements.action;

import org.eclipse.jdt.annotation.NonNullByDefault;

import statemachine.interfaces.model.actionmarkers.ModelInput;
import statemachine.interfaces.model.actiontypemarkers.ModelInputType;
import statemachine.interfaces.system.actionmarkers.SystemInput;

@NonNullByDefault
public final class InputAction extends BaseActionType implements SystemInput, ModelInput, ModelInputType {

	public InputAction(String name) {
		super(name);
	}

	@Override
	public String toString() {
		// The question-mark prefix marks an input; for example, an input named coin prints as
		// ?coin.
		return "?" + getName();
	}
}
