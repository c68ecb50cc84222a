package statemachine.model.elements.action;

/**
 * A data value, such as a parameter value of a concrete action or the value of a constant.
 */
public final class Value {
}
