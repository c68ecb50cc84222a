package statemachine.model.conversion.serialization;

/**
 * Supported models.
 */
public enum ModelType {
    /** Mealy machine (transitions with inputs and outputs). */
    MEALY,
    /** Moore machine (locations have outputs, but transitions have only inputs). */
    MOORE,
    /** Finite Automaton (locations have acceptance status, but transitions have only inputs). */
    FA,
    /**
     * Interface Automaton, special case of Labelled Transition System.
     * Transitions have kinds such as input, output or hidden action.
     * */
    IA,
    /** Labelled Transition System */
    LTS,
    /** undirected graph */
    GRAPH,

    /** directed multigraph */
    DIGRAPH
}
