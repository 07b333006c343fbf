package gears;

import java.util.ArrayList;
import java.util.List;

import shapes.Point2D;

/**
 * A gear item laid out as a ring: the circle it is drawn on (centre and radius), the handle the
 * user drags along the ring, and which of its child items the handle has selected.
 */
public class GearNode {

    public GearInfo info;
    public Point2D circle;
    public Point2D handlePoint;
    public int selectedIndex;
    public List<GearNode> children = new ArrayList<>();

    public GearNode(GearInfo info, Point2D circle) {
        this.info = info;
        this.circle = circle;
    }

    public GearInfo getInfo() {
        return info;
    }

    public String getLabel() {
        return info.getLabel();
    }

    /** A node without child items has nothing to choose, so no ring is shown for it. */
    public boolean isHidden() {
        return children.isEmpty();
    }

    public Point2D getCircle() {
        return circle;
    }

    public List<GearNode> getChildren() {
        return children;
    }

    public Point2D getHandlePoint() {
        return handlePoint;
    }

    public void setHandlePoint(Point2D handlePoint) {
        this.handlePoint = handlePoint;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    /** The item under the handle, or null when the index is out of range. */
    public GearInfo getSelectedItem() {
        if (selectedIndex < 0 || selectedIndex >= children.size()) {
            return null;
        }
        return children.get(selectedIndex).getInfo();
    }
}
