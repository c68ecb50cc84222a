package statemachine.gui.viewmodel;

import java.util.Optional;

/** the three trace dialects, distinguished by file extension tag (filename.<tag>.trc). */
public enum TraceFileFormat {
  /** labels each step with just the input. */
  INPUT("Input", "input"),
  /** labels each step with {@code input / output}. */
  INPUT_OUTPUT("Input / Output", "io"),
  /** labels each step with the full transition. */
  TRANSITION("Transition", "trans");

  private final String displayName;
  /**
   * tags become part of saved file names, so renaming one stops fromFileTag from resolving files
   * saved under the old tag.
   */
  private final String fileTag;

  /**
   * tags must stay distinct, because fromFileTag returns the first match in declaration order.
   */
  TraceFileFormat(String displayName, String fileTag) {
    this.displayName = displayName;
    this.fileTag = fileTag;
  }

  public String displayName() {
    return displayName;
  }

  public String fileTag() {
    return fileTag;
  }

  /** the extension to append when saving, e.g. {@code .io.trc}. */
  public String fileExtension() {
    return "." + fileTag + ".trc";
  }

  /** resolves a tag back to a format, or empty if it is not one of the known tags. */
  public static Optional<TraceFileFormat> fromFileTag(String fileTag) {
    for (final TraceFileFormat format : values()) {
      // matching is exact and case-sensitive; a null or unknown tag falls through to empty.
      if (format.fileTag.equals(fileTag)) {
        return Optional.of(format);
      }
    }
    return Optional.empty();
  }
}
