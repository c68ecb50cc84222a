package statemachine.interfaces.system.walker;

/**
 * A walker whose start location can be chosen.
 */
public interface StartLocation<L> {

    void setStartLocation(L location);
}
