/*
 * Moves automatically placed edge labels up or down to reduce overlap with each other, with manual
 * labels and with node boxes. resolve runs up to maxIterations passes. Each pass finds automatic
 * labels whose padded box overlaps something, tries a fixed set of vertical offsets for each, and
 * keeps the cheapest one. Cost is weighted overlap area plus displacement. Moves are written
 * straight into the labels, so later labels in a pass see the earlier moves.
 */
package statemachine.gui.layout;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;

/**
 * Computes collision-aware vertical offsets for automatically placed edge labels.
 *
 * <p>The resolver keeps preferred label positions unchanged. It only changes
 * {@link LabelLayout#getOffsetY()} for labels that are not manually positioned.</p>
 */
public final class LabelCollisionResolver {

    /**
     * Overlap penalties multiply overlap area in square units. With the defaults, one square unit
     * of node overlap costs as much as 2000 pixels of displacement.
     */
    public static final class Config {
        public double gap = 4;
        public double padding = 2;
        public int maxCandidateSteps = 4;
        public double maxDisplacement = 150;
        public int maxIterations = 8;
        public double labelOverlapPenalty = 1000;
        public double nodeOverlapPenalty = 2000;
        public double displacementWeight = 1;
    }

    private final Config config;

    public LabelCollisionResolver() {
        this(new Config());
    }

    public LabelCollisionResolver(Config config) {
        this.config = config;
    }

    public void resolve(Collection<LabelLayout> labels, Collection<NodeLayout> nodes) {
        List<LabelLayout> automatic = new ArrayList<>();
        List<LabelLayout> manual = new ArrayList<>();

        for (LabelLayout label : labels) {
            if (label.isManuallyPositioned()) {
                manual.add(label);
            } else {
                automatic.add(label);
            }
        }

        // Sorting fixes the processing order by id rather than by input order, because each move
        // changes the costs seen by the labels handled after it.
        automatic.sort(Comparator.comparing(LabelLayout::getId));

        List<Rect> nodeRects = new ArrayList<>();
        for (NodeLayout node : nodes) {
            nodeRects.add(Rect.centeredAt(node.x, node.y, node.width, node.height));
        }

        // This is the baseline overlap cost before any move; the loop continues only while a pass
        // lowers it by more than 1e-9.
        double previousTotalCost = totalCollisionCost(automatic, manual, nodeRects);

        for (int iteration = 0; iteration < config.maxIterations; iteration++) {
            List<LabelLayout> problematic = new ArrayList<>();

            for (LabelLayout label : nearbyLabels(automatic)) {
                List<Rect> candidateNodeRects = nearbyNodes(label, nodeRects);
                // Detection uses overlap cost only, without displacement, so a label that is clear
                // of everything is skipped even if its offset is not zero.
                double currentCost = collisionCost(label, label.getOffsetY(), automatic, manual, candidateNodeRects);

                if (currentCost > 0) {
                    problematic.add(label);
                }
            }

            if (problematic.isEmpty()) {
                break;
            }

            boolean anyImproved = false;

            for (LabelLayout label : problematic) {
                List<Rect> candidateNodeRects = nearbyNodes(label, nodeRects);

                double currentOffset = label.getOffsetY();
                // The current cost includes displacement, so a move is kept only if it beats
                // staying put on overlap and distance combined.
                double currentCost = totalCostForCandidate(label, currentOffset, automatic, manual, candidateNodeRects);

                double bestOffset = currentOffset;
                double bestCost = currentCost;

                for (double candidate : candidateOffsets(label)) {
                    double cost = totalCostForCandidate(label, candidate, automatic, manual, candidateNodeRects);

                    // Ties within 1e-9 favour the offset nearest zero. For example, a cost of 20
                    // at offset 0 (all overlap) ties with a cost of 20 at offset 20 (all
                    // displacement), and offset 0 wins.
                    if (cost < bestCost - 1e-9
                            || (Math.abs(cost - bestCost) <= 1e-9 && Math.abs(candidate) < Math.abs(bestOffset))) {
                        bestCost = cost;
                        bestOffset = candidate;
                    }
                }

                // A label moves only when the gain exceeds the tolerance, so it never switches
                // between offsets of equal cost.
                if (bestOffset != currentOffset && bestCost < currentCost - 1e-9) {
                    label.setOffsetY(bestOffset);
                    anyImproved = true;
                }
            }

            double totalCost = totalCollisionCost(automatic, manual, nodeRects);

            // Stops after a pass with no move, or when the moves taken together did not lower the
            // total, since each move was chosen against the other labels' positions at that
            // moment.
            if (!anyImproved || totalCost >= previousTotalCost - 1e-9) {
                break;
            }

            previousTotalCost = totalCost;
        }
    }

    private List<Double> candidateOffsets(LabelLayout label) {
        // Candidates are absolute offsets in whole steps of label height plus gap. A label 16 high
        // with gap 4 gets 0, ±20, ±40, ±60 and ±80, nine values in all, because each stays within
        // maxDisplacement 150.
        double step = label.getHeight() + config.gap;

        List<Double> candidates = new ArrayList<>();
        candidates.add(0d);

        for (int k = 1; k <= config.maxCandidateSteps; k++) {
            double negative = -k * step;
            double positive = k * step;

            // A label 40 high has a step of 44, so it keeps only ±44, ±88 and ±132, because 176
            // exceeds 150.
            if (Math.abs(negative) <= config.maxDisplacement) {
                candidates.add(negative);
            }

            if (Math.abs(positive) <= config.maxDisplacement) {
                candidates.add(positive);
            }
        }

        return candidates;
    }

    /**
     * Returns every automatic label, so each check compares the label against all of them.
     */
    private List<LabelLayout> nearbyLabels(List<LabelLayout> automatic) {
        return automatic;
    }

    private List<Rect> nearbyNodes(LabelLayout label, List<Rect> nodeRects) {
        return nodeRects;
    }

    private double totalCostForCandidate(
            LabelLayout label,
            double candidateOffsetY,
            List<LabelLayout> automatic,
            List<LabelLayout> manual,
            List<Rect> nodeRects) {
        // With the default weight of 1, moving 20 pixels adds 20 to the cost.
        double displacementCost = config.displacementWeight * Math.abs(candidateOffsetY);
        double collisionCost = collisionCost(label, candidateOffsetY, automatic, manual, nodeRects);

        return displacementCost + collisionCost;
    }

    private double collisionCost(
            LabelLayout label,
            double candidateOffsetY,
            List<LabelLayout> automatic,
            List<LabelLayout> manual,
            List<Rect> nodeRects) {
        Rect box = labelRect(label, candidateOffsetY);
        double cost = 0;

        for (LabelLayout other : automatic) {
            // Skipped by identity so that a label never collides with itself. Other labels are
            // measured at their current offsets.
            if (other == label) {
                continue;
            }

            Rect otherRect = labelRect(other, other.getOffsetY());
            cost += config.labelOverlapPenalty * box.overlapArea(otherRect);
        }

        for (LabelLayout other : manual) {
            Rect otherRect = labelRect(other, other.getOffsetY());
            cost += config.labelOverlapPenalty * box.overlapArea(otherRect);
        }

        for (Rect nodeRect : nodeRects) {
            cost += config.nodeOverlapPenalty * box.overlapArea(nodeRect);
        }

        return cost;
    }

    private Rect labelRect(LabelLayout label, double offsetY) {
        // x always uses the label's own offsetX; only y takes the candidate offset.
        double x = label.getPreferredX() + label.getOffsetX() ;
        double y = label.getPreferredY() + offsetY;

        // Padding grows every side, so with padding 2, two labels already count as overlapping
        // when their unpadded boxes are less than 4 apart.
        return Rect.centeredAt(x, y, label.getWidth(), label.getHeight()).expanded(config.padding);
    }

    private double totalCollisionCost(List<LabelLayout> automatic, List<LabelLayout> manual, List<Rect> nodeRects) {
        double total = 0;

        // Counts each automatic pair once through j > i, plus each automatic label against manual
        // labels and node boxes. Overlaps among manual labels, or between manual labels and nodes,
        // add nothing.
        for (int i = 0; i < automatic.size(); i++) {
            LabelLayout a = automatic.get(i);
            Rect aRect = labelRect(a, a.getOffsetY());

            for (int j = i + 1; j < automatic.size(); j++) {
                LabelLayout b = automatic.get(j);
                Rect bRect = labelRect(b, b.getOffsetY());
                total += config.labelOverlapPenalty * aRect.overlapArea(bRect);
            }

            for (LabelLayout m : manual) {
                Rect mRect = labelRect(m, m.getOffsetY());
                total += config.labelOverlapPenalty * aRect.overlapArea(mRect);
            }

            for (Rect nodeRect : nodeRects) {
                total += config.nodeOverlapPenalty * aRect.overlapArea(nodeRect);
            }
        }

        return total;
    }

    private static final class Rect {
        final double minX;
        final double minY;
        final double maxX;
        final double maxY;

        private Rect(double minX, double minY, double maxX, double maxY) {
            this.minX = minX;
            this.minY = minY;
            this.maxX = maxX;
            this.maxY = maxY;
        }

        static Rect centeredAt(double centerX, double centerY, double width, double height) {
            return new Rect(
                    centerX - width / 2,
                    centerY - height / 2,
                    centerX + width / 2,
                    centerY + height / 2);
        }

        Rect expanded(double padding) {
            return new Rect(minX - padding, minY - padding, maxX + padding, maxY + padding);
        }

        /**
         * For example, x ranges 0–10 and 6–16 overlap by 4, and y ranges 0–5 and 3–8 overlap by 2,
         * giving an area of 8. Boxes that touch or are apart give 0.
         */
        double overlapArea(Rect other) {
            double overlapWidth = Math.min(maxX, other.maxX) - Math.max(minX, other.minX);
            double overlapHeight = Math.min(maxY, other.maxY) - Math.max(minY, other.minY);

            if (overlapWidth <= 0 || overlapHeight <= 0) {
                return 0;
            }

            return overlapWidth * overlapHeight;
        }
    }
}
