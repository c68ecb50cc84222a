package statemachine.interfaces.system.properties;

/**
 * States something must return at least one item or throw an {@link Exception}.
 */
public @interface NonEmpty {
}
