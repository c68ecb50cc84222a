package statemachine.gui.viewmodel;

import java.util.Optional;

import statemachine.model.elements.action.BaseActionType;

/**
 * one row of the input-only trace tables: a single action applied to both models, with each side
 * carrying the {@linkplain TraceStep} it drove, or empty when that model had no step, so the two
 * panes stay aligned on the same input. immutable.
 */
public final class TraceStepPair {

  /**
   * shown only when a side has no step at all; a step without an input or output renders ""
   * instead.
   */
  private static final String QUIESCENT_TEXT = "\u2300 no transition";

  private final BaseActionType action;
  private final Optional<TraceStep> leftStep;
  private final Optional<TraceStep> rightStep;

  /**
   * both Optionals must be non-null, or the first map call throws NullPointerException. action is
   * read only when both sides are empty.
   */
  TraceStepPair(BaseActionType action, Optional<TraceStep> leftStep, Optional<TraceStep> rightStep) {
    this.action = action;
    this.leftStep = leftStep;
    this.rightStep = rightStep;
  }

  public BaseActionType getAction() {
    return action;
  }

  public Optional<TraceStep> getLeftStep() {
    return leftStep;
  }

  public Optional<TraceStep> getRightStep() {
    return rightStep;
  }

  /** the shared input label; falls back to the action's name when neither side has a step. */
  public String getInputLine() {
    // the left label wins, the right is consulted only when the left side is empty, and the action
    // name comes last.
    return leftStep
        .map(TraceStep::getInputLine)
        .orElseGet(() -> rightStep.map(TraceStep::getInputLine).orElseGet(action::getName));
  }

  /** the left model's output for this input, or {@code ⌀ no transition} when it had no step. */
  public String getLeftOutputText() {
    return leftStep.map(TraceStep::getOutputOnlyText).orElse(QUIESCENT_TEXT);
  }

  /** the right model's output for this input, or {@code ⌀ no transition} when it had no step. */
  public String getRightOutputText() {
    return rightStep.map(TraceStep::getOutputOnlyText).orElse(QUIESCENT_TEXT);
  }

  /** the left model's transition label, or {@code ⌀ no transition} when it had no step. */
  public String getLeftTransitionLine() {
    return leftStep.map(TraceStep::getTransitionLine).orElse(QUIESCENT_TEXT);
  }

  /** the right model's transition label, or {@code ⌀ no transition} when it had no step. */
  public String getRightTransitionLine() {
    return rightStep.map(TraceStep::getTransitionLine).orElse(QUIESCENT_TEXT);
  }

  /** the left-side view transition this row walks, empty when the left side has none. */
  public Optional<ViewTransition> getLeftTransition() {
    // empty both when this side has no step and when its step carries no transition.
    return leftStep.flatMap(TraceStep::getTransition);
  }

  /** the right-side view transition this row walks, empty when the right side has none. */
  public Optional<ViewTransition> getRightTransition() {
    return rightStep.flatMap(TraceStep::getTransition);
  }
}
