package statemachine.model.fsm.ia.util;

import com.google.common.collect.ImmutableList;

import statemachine.model.elements.action.BaseActionType;

/**
 * Difference between two IAs: after the common inputs and outputs, the discriminating input or
 * output is possible in one model only.
 */
public class TraceDiff {

	public final ImmutableList<BaseActionType> actionsSimular;
	public final BaseActionType discriminatingAction;

	public TraceDiff(ImmutableList<BaseActionType> actionsSimular, BaseActionType discriminatingAction) {
		this.actionsSimular = actionsSimular;
		this.discriminatingAction = discriminatingAction;
	}
}
