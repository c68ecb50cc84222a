package statemachine.gui.viewmodel;

import java.util.Optional;

import statemachine.model.elements.action.InputAction;
import statemachine.model.elements.action.OutputAction;

/**
 * one resolved trace step as the table renders it: which view transition it walks, the {@linkplain
 * TraceFileFormat#INPUT INPUT} label, the {@linkplain TraceFileFormat#INPUT_OUTPUT INPUT_OUTPUT}
 * label, and the {@linkplain TraceFileFormat#TRANSITION TRANSITION} label. immutable.
 */
public final class TraceStep {

  private final ViewTransition transition;
  private final String sourceId;
  private final String destinationId;
  private final InputAction input;
  private final OutputAction output;
  private final String inputLine;
  private final String inputOutputLine;
  private final String transitionLine;

  /**
   * transition, input and output may be null, and the getters wrap them in Optional. The three
   * labels are stored as given and are not derived here.
   */
  TraceStep(
      ViewTransition transition,
      String sourceId,
      String destinationId,
      InputAction input,
      OutputAction output,
      String inputLine,
      String inputOutputLine,
      String transitionLine) {
    this.transition = transition;
    this.sourceId = sourceId;
    this.destinationId = destinationId;
    this.input = input;
    this.output = output;
    this.inputLine = inputLine;
    this.inputOutputLine = inputOutputLine;
    this.transitionLine = transitionLine;
  }

  /** the resolved view transition, or empty when the step carries none. */
  public Optional<ViewTransition> getTransition() {
    return Optional.ofNullable(transition);
  }

  public String getSourceId() {
    return sourceId;
  }

  public String getDestinationId() {
    return destinationId;
  }

  /** the input of this step, or empty when it carries none. */
  public Optional<InputAction> getInput() {
    return Optional.ofNullable(input);
  }

  /** the output of this step, or empty when it carries none. */
  public Optional<OutputAction> getOutput() {
    return Optional.ofNullable(output);
  }

  /** the {@code input} label this step would render under the INPUT trace format. */
  public String getInputLine() {
    return inputLine;
  }

  /** the {@code input / output} label this step would render under the INPUT_OUTPUT trace format. */
  public String getInputOutputLine() {
    return inputOutputLine;
  }

  /**
   * just the output name for the output-only trace panes; empty unless the step carries both an
   * input and an output.
   */
  public String getOutputOnlyText() {
    // e.g. input a with output x renders "x". A step missing either the input or the output
    // renders "", even if the other is set.
    return (input != null && output != null) ? output.getName() : "";
  }

  /** the label this step would render under the TRANSITION trace format. */
  public String getTransitionLine() {
    return transitionLine;
  }
}
