package statemachine.model.fsm.lts.util;

import com.google.common.collect.ImmutableList;

import java.util.StringJoiner;

import statemachine.model.elements.action.Action;

/**
 * Two LTSs agree on actionsSimular and then differ on discriminatingAction: it is possible in one
 * model only.
 */
public class TraceDiff {

    public final ImmutableList<Action> actionsSimular;
    public final Action discriminatingAction;
    public final boolean possibleInModel1;

    public TraceDiff(ImmutableList<Action> actionsSimular, Action discriminatingAction, boolean possibleInModel1) {
        this.actionsSimular = actionsSimular;
        this.discriminatingAction = discriminatingAction;
        this.possibleInModel1 = possibleInModel1;
    }

    /**
     * E.g. "distinguishing actions: a b c\nmodel 1 allows c, model 2 does not".
     */
    @Override
    public String toString() {
        StringJoiner actions = new StringJoiner(" ", "distinguishing actions: ", "");
        actionsSimular.forEach(action -> actions.add(action.getName()));
        actions.add(discriminatingAction.getName());
        return actions + "\nmodel " + (possibleInModel1 ? 1 : 2) + " allows " + discriminatingAction.getName()
                + ", model " + (possibleInModel1 ? 2 : 1) + " does not";
    }
}
