package statemachine.gui.viewmodel;

import com.google.common.collect.ImmutableList;

import statemachine.model.elements.action.BaseActionType;

/** Outcome of comparing two models: whether they are equal and, if not,
 * {@link #getCommonActions()} carries the actions both models share up to the
 * divergence and {@link #getDiscriminatingAction()} the action that separates
 * them. */
public final class ModelDiff {

    private final boolean equal;
    private final ImmutableList<BaseActionType> commonActions;
    private final BaseActionType discriminatingAction;

    private ModelDiff(boolean equal, ImmutableList<BaseActionType> commonActions,
            BaseActionType discriminatingAction) {
        this.equal = equal;
        this.commonActions = commonActions;
        this.discriminatingAction = discriminatingAction;
    }

    static ModelDiff equal() {
        // An equal diff carries an empty list and a null discriminating action.
        return new ModelDiff(true, ImmutableList.of(), null);
    }

    static ModelDiff diverging(Iterable<? extends BaseActionType> commonActions,
            BaseActionType discriminatingAction) {
        // The common actions are copied, so later changes to the caller's iterable do not show
        // here. ImmutableList.copyOf rejects null elements. The discriminating action is stored
        // unchecked.
        return new ModelDiff(false, ImmutableList.copyOf(commonActions), discriminatingAction);
    }

    public boolean isEqual() {
        return equal;
    }

    /** The actions both models share up to the divergence, as the walkers reported
     * them. Empty when equal. */
    public ImmutableList<BaseActionType> getCommonActions() {
        return commonActions;
    }

    /** The action that separates the two models.
     * {@code null} when the models are equal. */
    public BaseActionType getDiscriminatingAction() {
        return discriminatingAction;
    }
}
