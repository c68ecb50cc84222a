package statemachine.interfaces.system.properties;

/**
 * Marker with no methods; implementing it only declares the property.
 */
public interface NoHiddenBehavior {

     //TODO: Add default function to check this in passive learning?

}
