package statemachine.gui.docking;

import java.util.Objects;

/**
 * Where a single panel sits: which side area it belongs to, whether it is
 * collapsed and its position among the panels of that area.
 */
public final class PanelPlacement {

    /**
     * All fields are mutable, and equals and hashCode use their current values. DockLayout.copy
     * copies each placement so that edits to one layout stay out of the other.
     */
    private DockSide side;
    private boolean collapsed;
    private int orderInSide;

    public PanelPlacement(DockSide side, boolean collapsed, int orderInSide) {
        this.side = side;
        this.collapsed = collapsed;
        this.orderInSide = orderInSide;
    }

    /** Returns an independent copy of this placement. */
    public PanelPlacement copy() {
        // Fields are primitives or enum constants, so this field-by-field copy shares no mutable
        // state.
        return new PanelPlacement(side, collapsed, orderInSide);
    }

    public DockSide side() {
        return side;
    }

    public void setSide(DockSide side) {
        this.side = side;
    }

    public boolean collapsed() {
        return collapsed;
    }

    public void setCollapsed(boolean collapsed) {
        this.collapsed = collapsed;
    }

    public int orderInSide() {
        return orderInSide;
    }

    public void setOrderInSide(int orderInSide) {
        this.orderInSide = orderInSide;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof PanelPlacement)) {
            return false;
        }
        PanelPlacement other = (PanelPlacement) obj;
        // Equal when side, collapsed flag and order all match; used by DockLayout.equals.
        return side == other.side && collapsed == other.collapsed && orderInSide == other.orderInSide;
    }

    @Override
    public int hashCode() {
        return Objects.hash(side, collapsed, orderInSide);
    }
}
