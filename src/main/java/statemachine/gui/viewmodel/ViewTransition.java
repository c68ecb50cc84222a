package statemachine.gui.viewmodel;

import java.util.List;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.DoubleProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

import statemachine.gui.layout.Point;
import statemachine.model.elements.transition.DiGraphTransition;

/**
 * the viewmodel wrapper for a {@link DiGraphTransition}: its spline points and the mutable display
 * flags a graph panel paints from (highlighted, enabled, on / last trace, invalid).
 */
public final class ViewTransition {

  private final DiGraphTransition transition;
  /**
   * either a private copy or a caller's shared list, depending on which constructor ran.
   */
  private final ObservableList<Point> splinePoints;

  /**
   * every display flag starts false.
   */
  private final BooleanProperty highlighted = new SimpleBooleanProperty(false);

  private final BooleanProperty enabled = new SimpleBooleanProperty(false);

  private final BooleanProperty onTrace = new SimpleBooleanProperty(false);
  private final BooleanProperty lastStep = new SimpleBooleanProperty(false);
  private final BooleanProperty nextStep = new SimpleBooleanProperty(false);
  private final BooleanProperty invalid = new SimpleBooleanProperty(false);

  private final BooleanProperty labelInvalid = new SimpleBooleanProperty(false);

  /** whether the label was placed explicitly rather than by the layout. */
  private final BooleanProperty labelManuallyPositioned = new SimpleBooleanProperty(false);

  /** the manual label offset. */
  private final DoubleProperty labelManualOffsetX = new SimpleDoubleProperty(0);

  /**
   * the offsets keep their values when labelManuallyPositioned turns false; nothing here resets
   * them.
   */
  private final DoubleProperty labelManualOffsetY = new SimpleDoubleProperty(0);

  /** copies the given points into a list of its own. */
  public ViewTransition(DiGraphTransition transition, List<Point> splinePoints) {
    this.transition = transition;
    // copied, so later edits to the caller's list do not move this route, and edits here do not
    // reach the caller.
    this.splinePoints = FXCollections.observableArrayList(splinePoints);
  }

  /** uses the given observable list itself, so edits to it are seen here. */
  public ViewTransition(DiGraphTransition transition, ObservableList<Point> sharedSplinePoints) {
    this.transition = transition;
    // transitions built on the same list share one route, so editing its points moves all of them.
    this.splinePoints = sharedSplinePoints;
  }

  public DiGraphTransition getTransition() {
    return transition;
  }

  /** control points of the route drawn for this transition. */
  public ObservableList<Point> getSplinePoints() {
    return splinePoints;
  }

  // ---- display flags ------------------------------------------------------------------------

  public BooleanProperty highlightedProperty() {
    return highlighted;
  }

  public BooleanProperty enabledProperty() {
    return enabled;
  }

  public BooleanProperty onTraceProperty() {
    return onTrace;
  }

  public BooleanProperty lastStepProperty() {
    return lastStep;
  }

  public BooleanProperty nextStepProperty() {
    return nextStep;
  }

  public BooleanProperty invalidProperty() {
    return invalid;
  }

  public BooleanProperty labelInvalidProperty() {
    return labelInvalid;
  }

  /**
   * starts false like the other display flags.
   */
  private final BooleanProperty nonDeterministic = new SimpleBooleanProperty(false);

  public BooleanProperty nonDeterministicProperty() {
    return nonDeterministic;
  }

  // ---- label position -----------------------------------------------------------------------

  public BooleanProperty labelManuallyPositionedProperty() {
    return labelManuallyPositioned;
  }

  public DoubleProperty labelManualOffsetXProperty() {
    return labelManualOffsetX;
  }

  public DoubleProperty labelManualOffsetYProperty() {
    return labelManualOffsetY;
  }
}
