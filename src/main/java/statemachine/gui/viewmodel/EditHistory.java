package statemachine.gui.viewmodel;

import java.util.ArrayDeque;
import java.util.Deque;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.value.ObservableBooleanValue;

/**
 * An undo / redo stack for an external application state.
 *
 * <p>
 * This class is generic and can be used to undo any application state that may
 * be influenced by arbitrary actions.
 *
 * <p>
 * It also provides convenience JavaFX properties to permit binding the current
 * availability of undo / redo operations.
 *
 */
public final class EditHistory {

    /**
     * An edit step operating on the relevant application state being tracked by
     * this undo stack.
     */
    public interface Edit {
        /**
         * Implementations must restore the old application state. This may have
         * different effects depending on the application and other actions
         * performed before.
         */
        void undo();
        /**
         * Implementations must restore the updated application state. This may have
         * different effects depending on the application and other actions that were
         * carried out after undoing an old state.
         */
        void redo();
    }

    /**
     * ArrayDeque rejects null elements, so recording a null edit throws and leaves both stacks
     * unchanged.
     */
    private final Deque<Edit> undoStack = new ArrayDeque<Edit>();
    private final Deque<Edit> redoStack = new ArrayDeque<Edit>();

    /**
     * An exclusive pointer to an Edit step that represents the last time the
     * application was clean. This permits to handle "saves" and "marks as dirty"
     * events. If the top of {@link #undoStack} is different from this pointer,
     * then the application is in a dirty state.
     *
     * <p>
     * The pointer is compared by reference identity. For this reason it is
     * recommended to not add the same edit instance on the undo stack more than
     * once since this feature will not work well on them.
     */
    private Edit cleanMarker = null;

    /** Whether the undo stack is non-empty. */
    private final BooleanProperty canUndo = new SimpleBooleanProperty(false);

    /** Whether the redo stack is non-empty. */
    private final BooleanProperty canRedo = new SimpleBooleanProperty(false);

    /**
     * Whether {@link #cleanMarker} and the top of {@link #undoStack} are
     * different.
     */
    private final BooleanProperty dirty = new SimpleBooleanProperty(false);

    /** Fired after record / undo / redo. */
    private Runnable onChange = () -> { };

    /**
     * Record a committed edit. Clears the redo stack.
     *
     * @param edit successful Edit.
     */
    public void record(Edit edit) {
        undoStack.push(edit);
        // A new edit starts a new branch, so previously undone edits can no longer be redone.
        redoStack.clear();
        refreshProperties();

        // Runs after the properties are refreshed, so callbacks see the updated canUndo, canRedo
        // and dirty values.
        onChange.run();
    }

    /**
     * Record a committed Edit, given its undo and redo implementation.
     *
     * @param undo    performed at each #undo() call over the new state. Restores
     *                the old state.
     * @param redo    performed at each #redo() call over the new state. Restores
     *                the updated state.
     */
    public void record(Runnable undo, Runnable redo) {
        record(new Edit() {
            @Override
            public void undo() {
                undo.run();
            }

            @Override
            public void redo() {
                redo.run();
            }
        });
    }

    /** Undo the most recent edit, if any. */
    public void undo() {
        if (undoStack.isEmpty()) return;
        var edit = undoStack.pop();
        // If undo() throws, the edit has already been popped and is on neither stack.
        edit.undo();
        redoStack.push(edit);

        refreshProperties();
        onChange.run();
    }

    /** Redo the most recently undone edit, if any. */
    public void redo() {
        if (redoStack.isEmpty()) return;
        var edit = redoStack.pop();
        edit.redo();
        undoStack.push(edit);

        refreshProperties();
        onChange.run();
    }

    /**
     * Register a callback fired after any change to the stacks (record, undo,
     * redo). A null callback is replaced by a no-op.
     */
    public void setOnChange(Runnable onChange) {
        // This keeps onChange non-null, so the stack operations never need a null check.
        this.onChange = onChange == null ? () -> { } : onChange;
    }

    public ObservableBooleanValue canUndoProperty() {
        return canUndo;
    }

    public ObservableBooleanValue canRedoProperty() {
        return canRedo;
    }

    /**
     * Consider current state as non-dirty.
     */
    public void markClean() {
        // On an empty stack peek() gives null, so the empty history becomes the clean state.
        // markClean does not fire onChange.
        cleanMarker = undoStack.peek();
        refreshProperties();
    }

    /**
     * Mark the application state as dirty until the next {@link #markClean()}.
     * Previous clean markers are deleted.
     */
    public void markDirtyPermanently() {
        // This sentinel is never pushed, so the state stays dirty through any undo or redo until
        // the next markClean().
        cleanMarker = UNREACHABLE_CLEAN_MARKER;
        refreshProperties();
    }

    public ObservableBooleanValue dirtyProperty() {
        return dirty;
    }

    /** Update all observable properties. */
    private void refreshProperties() {
        canUndo.set(!undoStack.isEmpty());
        canRedo.set(!redoStack.isEmpty());

        // Compared by reference identity. For example, after markClean on edit A, recording B
        // makes the state dirty, and undoing B makes it clean again.
        var isClean = undoStack.peek() == cleanMarker;
        dirty.set(!isClean);
    }

    /**
     * Clean marker that is never pushed on the undo stack, so it can never be
     * the top of it.
     */
    private static final Edit UNREACHABLE_CLEAN_MARKER = new Edit() {

        @Override
        public void undo() { /* NOP */ }

        @Override
        public void redo() { /* NOP */ }
    };
}
