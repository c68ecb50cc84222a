package statemachine.gui.viewmodel;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import javafx.beans.property.IntegerProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

import statemachine.model.elements.action.BaseActionType;
import statemachine.model.elements.action.InputAction;
import statemachine.model.elements.action.OutputAction;

/**
 * A controller that implements the logic of an high-level bitrace that works on
 * top of two traces to emulate a single trace over a pair of output actions.
 *
 * <p>
 * This is an abstraction layer over the traces of the two underlying
 * ViewModels. Low-level undo / redo operations on these base ViewModels should
 * not be used while an high-level bitrace exist.
 */
public final class BiTraceController {
    private static final int BITRACE_FILE_VERSION = 1;

    private final ViewModel left;
    private final ViewModel right;
    private final ObservableList<TraceStepPair> pairs = FXCollections.observableArrayList();
    /**
     * Kept within 0..pairs.size(). Entries before it are applied to both view models, and entries
     * from it onward are redo entries.
     */
    private final IntegerProperty pairPosition = new SimpleIntegerProperty(0);

    /**
     * Create a bitrace that supports simultaneous stepping between the two underlying
     * traces wrapped by their associated ViewModel.
     * @param left left view model
     * @param right right view model
     */
    public BiTraceController(ViewModel left, ViewModel right) {
        this.left = left;
        this.right = right;
    }

    ///////////////////////////////////////////////////////////////////////////
    // READ-ONLY ACCESS
    ///////////////////////////////////////////////////////////////////////////

    /** The whole bitrace sequence, including future entries when rewound. */
    public ObservableList<TraceStepPair> getPairs() {
        return pairs;
    }

    public IntegerProperty pairPositionProperty() {
        return pairPosition;
    }

    public int getPairPosition() {
        return pairPosition.get();
    }

    ///////////////////////////////////////////////////////////////////////////
    // STEPPING
    ///////////////////////////////////////////////////////////////////////////

    /**
     * Select the given input and update the bitrace.
     *
     * <p>
     * If it coincides with the next pair in the sequence, then pressing the
     * entry is equivalent to advancing the bitrace. Otherwise, this input is
     * pushed to both left and right and an associated bitrace entry is created
     * and added to the bitraces.
     *
     * @param action the action to step on
     */
    public void selectInput(BaseActionType action) {
        var pos = pairPosition.get();

        // If we are rewound exactly on the next entry in the sequence and the
        // given input matches the entry, there is no need to truncate the
        // redo entries because we can simply advance the position.
        if (pos < pairs.size()) {
            var nextEntry = pairs.get(pos);
            var nextInput = nextEntry.getAction();
            // Re-selecting the recorded action replays the existing entry through jumpToPosition
            // instead of stepping again, so the recorded left/right steps are kept.
            if (nextInput.equals(action)) {
                jumpToPosition(pos + 1);
                return;
            }
        }

        // In any other case, we are on a new fork in the timeline that
        // invalidates all the future steps.
        truncateFuture();

        // Try to push that action on both streams
        var leftStep = attemptStep(left, action);
        var rightStep = attemptStep(right, action);

        // Do not add to bitrace if nothing happened
        if (leftStep.isEmpty() && rightStep.isEmpty()) {
            return;
        }

        // If at least one of the 2 steps succeeded, add a new entry to the
        // sequence
        var entry = new TraceStepPair(action, leftStep, rightStep);
        pairs.add(entry);
        pairPosition.set(pairPosition.get() + 1);
    }

    private static Optional<TraceStep> attemptStep(ViewModel viewModel, BaseActionType action) {
        if (!viewModel.tryStep(action)) {
            return Optional.empty();
        }

        var pos = viewModel.getTracePosition();
        // Relies on a successful tryStep leaving the new step just before the trace position.
        return Optional.of(viewModel.getTraceSteps().get(pos - 1));
    }

    /**
     * Move the bitrace head to the given position. Steps if necessary.
     */
    public void jumpToPosition(int newPosition) {
        // newPosition equal to pairs.size() is allowed and means the end of the sequence.
        if (newPosition < 0 || newPosition > pairs.size()) {
            throw new IllegalArgumentException("position out of range: " + newPosition);
        }

        // Sweep until the target position, sending jump commands to both streams
        var leftNumSteps = 0;
        var rightNumSteps = 0;
        // For example, pairs [both, left only, right only] jumped to position 2 give left 2 steps
        // and right 1 step.
        for (var i = 0; i < newPosition; i++) {
            var pair = pairs.get(i);
            if (pair.getLeftStep().isPresent()) ++leftNumSteps;
            if (pair.getRightStep().isPresent()) ++rightNumSteps;
        }

        // Jump to the new position
        left.jumpToPosition(leftNumSteps);
        right.jumpToPosition(rightNumSteps);

        // Store new position
        pairPosition.set(newPosition);
    }

    /**
     * Reset the bitrace to its starting position (but without removing the future
     * entries). This is equivalent to jumpToPosition(0).
     */
    public void reset() {
        jumpToPosition(0);
    }

    ///////////////////////////////////////////////////////////////////////////
    // HISTORY MANAGEMENT
    ///////////////////////////////////////////////////////////////////////////

    /**
     * Discard any bitrace entry in the sequence (even from the past). This items
     * will be forgotten forever and cannot be recovered.
     */
    public void clear() {
        // This also wipes the underlying traces, not only the bitrace entries.
        left.clearTrace();
        right.clearTrace();
        pairs.clear();
        pairPosition.set(0);
    }

    /**
     * Forget every redo entry of the bitrace sequence, starting from
     * {@link #pairPosition}. Does nothing if there is no such entries.
     */
    private void truncateFuture() {
        var pos = pairPosition.get();

        // Truncate based on the current trace entry, if possible
        if (pos < pairs.size()) {
            // Removes the range in place, so listeners on the observable list see a single
            // removal.
            pairs.subList(pos, pairs.size()).clear();
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // FILE I/O
    ///////////////////////////////////////////////////////////////////////////

    public void writeToFile(String filepath) throws IOException {
        // Just write the inputs to the file to emulate a basic trace
        List<String> lines = new ArrayList<>();

        // The header uses the plain input-trace tag and version, so only inputs are stored.
        lines.add("format = " + TraceFileFormat.INPUT.fileTag());
        lines.add("version = " + BITRACE_FILE_VERSION);

        // Only entries before the current position are written. Redo entries are not saved.
        for (var i = 0; i < pairPosition.get(); i++) {
            var tsp = pairs.get(i);
            lines.add(tsp.getInputLine());
        }

        Files.write(Paths.get(filepath), lines);
    }

    public void loadFromFile(String filepath) throws IOException {
        // Read the inputs and select them one by one on the bitrace
        var lines = Files.readAllLines(Paths.get(filepath));

        var i = 0;

        // Header
        if (i < lines.size() && lines.get(i).trim().startsWith("format")) {
            // Skip also the version if the file specifies it
            if (++i < lines.size() && lines.get(i).trim().startsWith("version")) {
                ++i;
            }
        }

        // Body
        clear();
        for (; i < lines.size(); i++) {
            var line = lines.get(i).trim();
            // Silently ignore possible lines with no input (blanks).
            if (line.isEmpty()) {
                continue;
            }

            var action = actionFor(line);

            // Nothing happens if the action is not enabled
            selectInput(action);
        }
    }

    private static BaseActionType actionFor(String line) {
        // Chop away the leading '!' or '?' marker, only the name of the action matters
        if (line.startsWith("!")) {
            return new OutputAction(line.substring(1));
        } else if (line.startsWith("?")) {
            return new InputAction(line.substring(1));
        } else {
            return new InputAction(line);
        }
    }

}
