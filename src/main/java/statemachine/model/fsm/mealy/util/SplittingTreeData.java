package statemachine.model.fsm.mealy.util;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import java.util.List;
import java.util.StringJoiner;

import org.eclipse.jdt.annotation.NonNullByDefault;

import statemachine.model.elements.action.InputAction;
import statemachine.model.elements.location.LocationState;

/**
 * Node of a splitting tree: a block of locations and, once the node is split, the input word
 * whose outputs differ between the blocks of its children and agree within each of them.
 */
@NonNullByDefault
public class SplittingTreeData {

    public final ImmutableSet<LocationState> block;
    /** Empty while the node is a leaf. */
    public List<InputAction> separatingSequence = ImmutableList.of();

    public SplittingTreeData(final ImmutableSet<LocationState> block) {
        this.block = block;
    }

    /**
     * E.g. "q0 q1 q2" for a leaf, "q0 q1 q2 | a b" for a node split by the word a b.
     */
    @Override
    public String toString() {
        final StringJoiner joiner = new StringJoiner(" ");
        block.forEach(location -> joiner.add(location.getId()));
        if (!separatingSequence.isEmpty()) {
            joiner.add("|");
            separatingSequence.forEach(input -> joiner.add(input.getName()));
        }
        return joiner.toString();
    }
}
