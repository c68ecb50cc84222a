/*
 * Holds the problems and warnings of one validation behind read-only views and reports success
 * exactly when there are no problems.
 */
package statemachine.gui.viewmodel;

import java.util.Collections;
import java.util.List;

/** the outcome of a validation: any problem makes it a failure, warnings do not. */
public final class ValidationResult {

  private final List<String> problems;
  private final List<String> warnings;

  private ValidationResult(List<String> problems, List<String> warnings) {
    // These are unmodifiable views, not copies, so later changes to the caller's lists still show
    // through.
    this.problems = Collections.unmodifiableList(problems);
    this.warnings = Collections.unmodifiableList(warnings);
  }

  static ValidationResult success(List<String> warnings) {
    return new ValidationResult(Collections.emptyList(), warnings);
  }

  /**
   * A failure built with an empty problem list still reports isSuccess as true, since only
   * problems decide it.
   */
  static ValidationResult failure(List<String> problems, List<String> warnings) {
    return new ValidationResult(problems, warnings);
  }

  public boolean isSuccess() {
    return problems.isEmpty();
  }

  public List<String> getProblems() {
    return problems;
  }

  public List<String> getWarnings() {
    return warnings;
  }
}
