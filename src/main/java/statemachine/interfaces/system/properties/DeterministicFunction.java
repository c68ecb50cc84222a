package statemachine.interfaces.system.properties;

/**
 * A function must return exactly one item or throw an {@link Exception}.
 */
public @interface DeterministicFunction {
}
