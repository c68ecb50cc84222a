package statemachine.gui.viewmodel;

import javafx.beans.binding.Bindings;
import javafx.beans.binding.ObjectBinding;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.DoubleProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.beans.property.SimpleObjectProperty;

import statemachine.gui.layout.LocationShape;
import statemachine.model.elements.location.GraphLocation;
import statemachine.model.fsm.fa.FaBaseModel;

/**
 * the viewmodel wrapper for a {@link GraphLocation}: its layout position, geometry and the
 * mutable display flags a graph panel paints from (active, invalid, accept, hover).
 */
public final class ViewLocation {

  private final GraphLocation location;
  /**
   * chooses only the default shape; isBoxShaped reads the effective shape, which an override can
   * change.
   */
  private final boolean boxShaped;

  /** the user-chosen render shape, {@code null} while the default applies. */
  private final ObjectProperty<LocationShape> shapeOverride = new SimpleObjectProperty<>(null);
  /**
   * built in the constructor after boxShaped is set, because the lambda reads it. Only
   * shapeOverride is a dependency, since boxShaped is final.
   */
  private final ObjectBinding<LocationShape> effectiveShape;

  /**
   * initialised once from the location's attributes; later attribute changes are not reflected
   * unless the property is set.
   */
  private final BooleanProperty accepting;

  private final DoubleProperty x = new SimpleDoubleProperty();
  private final DoubleProperty y = new SimpleDoubleProperty();
  /**
   * both radii start at 20 until the layout or the user changes them.
   */
  private final DoubleProperty radiusX = new SimpleDoubleProperty(20);
  private final DoubleProperty radiusY = new SimpleDoubleProperty(20);
  /**
   * plain fields, not properties, so setting them notifies no listener; they start at 0.
   */
  private double layoutRadiusX;
  private double layoutRadiusY;

  /**
   * in radians, a quarter turn from the positive x axis.
   */
  private final DoubleProperty startArrowAngle = new SimpleDoubleProperty(-Math.PI / 2);
  private final DoubleProperty startArrowLength = new SimpleDoubleProperty(24);

  private final BooleanProperty active = new SimpleBooleanProperty(false);
  private final BooleanProperty invalid = new SimpleBooleanProperty(false);
  private final BooleanProperty labelInvalid = new SimpleBooleanProperty(false);
  private final BooleanProperty nonDeterministic = new SimpleBooleanProperty(false);
  private final BooleanProperty hovered = new SimpleBooleanProperty(false);
  private final BooleanProperty deadlock = new SimpleBooleanProperty(false);

  public ViewLocation(GraphLocation location, boolean boxShaped) {
    this.location = location;
    this.boxShaped = boxShaped;
    // effectiveShape resolves override -> ELLIPSE/ROUNDED_RECTANGLE from boxShaped
    effectiveShape =
        Bindings.createObjectBinding(
            () -> {
              LocationShape custom = shapeOverride.get();
              // a null override falls back to the default picked by boxShaped.
              return custom != null
                  ? custom
                  : (this.boxShaped ? LocationShape.ROUNDED_RECTANGLE : LocationShape.ELLIPSE);
            },
            shapeOverride);
    // accepting when the location's "output" attribute names the ACCEPT action
    this.accepting =
        new SimpleBooleanProperty(FaBaseModel.ACCEPT.getName().equals(location.getAttributes().get("output")));
  }

  public GraphLocation getLocation() {
    return location;
  }

  public String getId() {
    return location.getId();
  }

  // ---- layout / geometry -------------------------------------------------------------------

  public DoubleProperty xProperty() {
    return x;
  }

  public DoubleProperty yProperty() {
    return y;
  }

  public DoubleProperty radiusXProperty() {
    return radiusX;
  }

  public DoubleProperty radiusYProperty() {
    return radiusY;
  }

  public double getLayoutRadiusX() {
    return layoutRadiusX;
  }

  public void setLayoutRadiusX(double layoutRadiusX) {
    this.layoutRadiusX = layoutRadiusX;
  }

  public double getLayoutRadiusY() {
    return layoutRadiusY;
  }

  public void setLayoutRadiusY(double layoutRadiusY) {
    this.layoutRadiusY = layoutRadiusY;
  }

  /**
   * {@code true} if the node renders box-shaped, {@code false} otherwise — i.e. whether its
   * {@linkplain #effectiveShapeProperty() effective shape} is in the box family. derived from any
   * user {@linkplain #shapeOverrideProperty() override}, so it agrees with the rendered shape rather
   * than the constructor's {@code boxShaped} flag.
   */
  public boolean isBoxShaped() {
    // follows the override, so a node built with boxShaped true can still answer false once the
    // user picks another shape.
    return effectiveShape.get().isBoxFamily();
  }

  /** the shape actually rendered — the user override, or the ellipse / rounded-rect default. */
  public ObjectBinding<LocationShape> effectiveShapeProperty() {
    return effectiveShape;
  }

  /** the user's explicit shape override, {@code null} while the default applies. */
  public ObjectProperty<LocationShape> shapeOverrideProperty() {
    return shapeOverride;
  }

  // ---- acceptance / start arrow -----------------------------------------------------------

  /** whether this state accepts (its {@code output} attribute names the ACCEPT action). */
  public BooleanProperty acceptingProperty() {
    return accepting;
  }

  public DoubleProperty startArrowAngleProperty() {
    return startArrowAngle;
  }

  public DoubleProperty startArrowLengthProperty() {
    return startArrowLength;
  }

  // ---- display flags -----------------------------------------------------------------------

  public BooleanProperty activeProperty() {
    return active;
  }

  public BooleanProperty invalidProperty() {
    return invalid;
  }

  public BooleanProperty labelInvalidProperty() {
    return labelInvalid;
  }

  public BooleanProperty nonDeterministicProperty() {
    return nonDeterministic;
  }

  public BooleanProperty hoveredProperty() {
    return hovered;
  }

  public BooleanProperty deadlockProperty() {
    return deadlock;
  }
}
