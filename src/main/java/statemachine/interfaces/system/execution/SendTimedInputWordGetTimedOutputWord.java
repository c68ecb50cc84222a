package statemachine.interfaces.system.execution;

import java.util.List;

import org.javatuples.Pair;

/**
 * I, O and T are unbounded here; inputs and outputs share time type T.
 */
public interface SendTimedInputWordGetTimedOutputWord<I, O, T> {

    /**
     * Execute system on an input-word over time and get an output word.
     * {@link Pair<I,T>} are timed inputs, {@link Pair<O,T>} timed output
     */
    List<Pair<O, T>> sendTimedInputWord(List<Pair<I, T>> input);
}
