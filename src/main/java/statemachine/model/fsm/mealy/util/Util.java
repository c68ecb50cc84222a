package statemachine.model.fsm.mealy.util;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableSetMultimap;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import nl.ru.cs.tree.Tree;

import org.eclipse.jdt.annotation.NonNullByDefault;

import statemachine.model.elements.action.InputAction;
import statemachine.model.elements.action.OutputAction;
import statemachine.model.elements.location.LocationState;
import statemachine.model.elements.transition.MealyTransition;
import statemachine.model.fsm.mealy.MealyDetEnabledModel;
import statemachine.util.IO;

/**
 * Splitting trees of complete deterministic Mealy models. The root holds all locations; each
 * inner node is split by the outputs of its separating word, and the leaves are the classes of
 * equivalent locations.
 */
@NonNullByDefault
public class Util {

    /**
     * Splits every splittable leaf, over and over, until a whole pass over the leaves splits none.
     */
    public static Tree<SplittingTreeData> getSplittingTreeMealy(final MealyDetEnabledModel model) {
        final Tree<SplittingTreeData> root = new Tree<>(new SplittingTreeData(model.getLocations()));
        final List<Tree<SplittingTreeData>> leaves = new ArrayList<>(ImmutableList.of(root));
        boolean changed = true;
        while (changed) {
            changed = false;
            for (Tree<SplittingTreeData> leaf : new ArrayList<>(leaves)) {
                final Optional<List<InputAction>> word = findSplitter(model, root, leaf.getData().block);
                if (word.isPresent()) {
                    leaves.remove(leaf);
                    leaves.addAll(split(model, leaf, word.get()));
                    changed = true;
                }
            }
        }
        return root;
    }

    /**
     * Worklist refinement: a leaf is checked again only when it is new, or when one of its
     * locations has a transition into a part of a split other than the largest part (Hopcroft's
     * rule: a leaf whose successors all lie in one leaf can only become splittable that way).
     */
    public static Tree<SplittingTreeData> getSplittingTreeMealy_logn(final MealyDetEnabledModel model) {
        final Tree<SplittingTreeData> root = new Tree<>(new SplittingTreeData(model.getLocations()));
        final ImmutableSetMultimap.Builder<LocationState, LocationState> predecessorsBuilder = ImmutableSetMultimap.builder();
        for (MealyTransition transition : model.getModelTransitions()) {
            predecessorsBuilder.put(transition.getDestination(), transition.getSource());
        }
        final ImmutableSetMultimap<LocationState, LocationState> predecessors = predecessorsBuilder.build();
        final Map<LocationState, Tree<SplittingTreeData>> leafOf = new HashMap<>();
        model.getLocations().forEach(location -> leafOf.put(location, root));
        final ArrayDeque<Tree<SplittingTreeData>> work = new ArrayDeque<>(ImmutableList.of(root));
        while (!work.isEmpty()) {
            final Tree<SplittingTreeData> leaf = work.poll();
            final Optional<List<InputAction>> word = leaf.getChildren().isEmpty()
                    ? findSplitter(model, root, leaf.getData().block)
                    : Optional.empty();
            if (word.isPresent()) {
                final List<Tree<SplittingTreeData>> children = split(model, leaf, word.get());
                final Tree<SplittingTreeData> largest = children.stream()
                        .max(Comparator.comparingInt(child -> child.getData().block.size())).get();
                for (Tree<SplittingTreeData> child : children) {
                    child.getData().block.forEach(location -> leafOf.put(location, child));
                    work.add(child);
                }
                for (Tree<SplittingTreeData> child : children) {
                    if (child != largest) {
                        child.getData().block
                                .forEach(location -> predecessors.get(location).forEach(p -> work.add(leafOf.get(p))));
                    }
                }
            }
        }
        return root;
    }

    /**
     * Writes the tree as a Graphviz digraph, one node per tree node labelled with its locations
     * and, for inner nodes, its separating word.
     */
    public static void exportSplittingTree(final String outputfile, final Tree<SplittingTreeData> tree) {
        final List<String> lines = new ArrayList<>();
        lines.add("digraph splittingtree {");
        final ArrayDeque<Tree<SplittingTreeData>> queue = new ArrayDeque<>(ImmutableList.of(tree));
        final Map<Tree<SplittingTreeData>, String> ids = new HashMap<>();
        ids.put(tree, "n0");
        while (!queue.isEmpty()) {
            final Tree<SplittingTreeData> node = queue.poll();
            final String label = node.getData().toString().replace("\"", "\\\"").replace(" | ", "\\n");
            lines.add("    " + ids.get(node) + " [label=\"" + label + "\"];");
            for (Tree<SplittingTreeData> child : node.getChildren()) {
                ids.put(child, "n" + ids.size());
                lines.add("    " + ids.get(node) + " -> " + ids.get(child) + ";");
                queue.add(child);
            }
        }
        lines.add("}");
        IO.writeSmallTextFile(lines, outputfile);
    }

    /**
     * A word whose outputs differ within block: a single input whose outputs differ, or an input
     * followed by the separating word of the deepest node that holds all its successors, when
     * that node is split. Empty when no leaf of the current tree separates the block.
     */
    private static Optional<List<InputAction>> findSplitter(final MealyDetEnabledModel model,
            final Tree<SplittingTreeData> root, final ImmutableSet<LocationState> block) {
        if (block.size() < 2) {
            return Optional.empty();
        }
        for (InputAction input : model.getInputAlphabet()) {
            if (block.stream().map(l -> model.getTriggeredTransition(l, input).getOutput()).distinct().count() > 1) {
                return Optional.of(ImmutableList.of(input));
            }
        }
        for (InputAction input : model.getInputAlphabet()) {
            final List<LocationState> successors = new ArrayList<>();
            block.forEach(l -> successors.add(model.getTriggeredTransition(l, input).getDestination()));
            Tree<SplittingTreeData> node = root;
            Optional<Tree<SplittingTreeData>> deeper;
            while ((deeper = node.getChildren().stream()
                    .filter(child -> child.getData().block.containsAll(successors)).findFirst()).isPresent()) {
                node = deeper.get();
            }
            if (!node.getChildren().isEmpty()) {
                return Optional.of(ImmutableList.<InputAction>builder().add(input)
                        .addAll(node.getData().separatingSequence).build());
            }
        }
        return Optional.empty();
    }

    /**
     * Gives leaf one child per distinct output word of word, in the order of first occurrence.
     */
    private static List<Tree<SplittingTreeData>> split(final MealyDetEnabledModel model,
            final Tree<SplittingTreeData> leaf, final List<InputAction> word) {
        final Map<List<OutputAction>, ImmutableSet.Builder<LocationState>> groups = new LinkedHashMap<>();
        for (LocationState location : leaf.getData().block) {
            final List<OutputAction> outputs = new ArrayList<>();
            LocationState current = location;
            for (InputAction input : word) {
                final MealyTransition transition = model.getTriggeredTransition(current, input);
                outputs.add(transition.getOutput());
                current = transition.getDestination();
            }
            groups.computeIfAbsent(outputs, k -> ImmutableSet.builder()).add(location);
        }
        leaf.getData().separatingSequence = word;
        groups.values().forEach(group -> leaf.addChild(new SplittingTreeData(group.build())));
        return leaf.getChildren();
    }
}
