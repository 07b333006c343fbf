package gearmodel;

import java.util.List;

import gears.GearInfo;
import gears.GearNode;
import geometry.GeometryMath;
import shapes.Point2D;

/**
 * Lays a tree of gear items out as concentric rings around the view centre: the root's ring is
 * the base circle, and each level further down lies one ring spacing further out. The items of a
 * ring sit on the 230 degree arc from 245 through 0 (up) to 115 degrees, leaving a gap at the
 * bottom, spread evenly as GearSettingView draws their labels.
 */
public class GearModel {

    /** Where the ring arc starts (clockwise from up) and how far it sweeps. */
    public static final int ARC_START = 245;
    public static final int ARC_SWEEP = 230;

    public GearInfo gearInfo;
    public GearNode rootGear;
    public Point2D baseCircle;
    public Point2D startPoint;
    public float ringSpacing;
    public int level;

    public void setRingSpacing(float ringSpacing) {
        this.ringSpacing = ringSpacing;
    }

    public float getRingSpacing() {
        return ringSpacing;
    }

    /** Sets how many rings the view makes room for; 0 or less means as many as the item tree is deep. */
    public void setLevel(int level) {
        this.level = level;
    }

    /** The number of rings to make room for, at least 1. */
    public int getRingCount() {
        int count = level > 0 ? level : depth(gearInfo);
        return Math.max(count, 1);
    }

    /** How many levels of the tree have items to choose, that is, how many rings it can show. */
    private static int depth(GearInfo info) {
        if (info == null || info.getChildren().isEmpty()) {
            return 0;
        }
        int max = 0;
        for (GearInfo child : info.getChildren()) {
            max = Math.max(max, depth(child));
        }
        return max + 1;
    }

    public GearInfo getGearInfo() {
        return gearInfo;
    }

    public GearNode getRootGear() {
        return rootGear;
    }

    /** The root ring's circle once laid out, else null. */
    public Point2D getBaseCircle() {
        return baseCircle;
    }

    /**
     * Stores the item tree. Once the view has been laid out the rings are rebuilt at once and true
     * is returned; before that the tree waits for createGears and false is returned.
     */
    public boolean setGearInfo(GearInfo info) {
        this.gearInfo = info;
        if (baseCircle == null || startPoint == null) {
            return false;
        }
        return createGears(info, startPoint, baseCircle);
    }

    /**
     * Builds the rings for the item tree: the root on the base circle, each child one ring spacing
     * further out, all centred on the base circle's centre. Every handle starts at the angle of
     * start (as seen from the centre), snapped to the nearest item. Returns false when there is no
     * tree yet.
     */
    public boolean createGears(GearInfo info, Point2D start, Point2D base) {
        this.startPoint = start;
        this.baseCircle = base;
        if (info == null) {
            return false;
        }
        this.gearInfo = info;
        float angle = (float) GeometryMath.getAngle(start.x - base.x, start.y - base.y);
        rootGear = createNode(info, base, base.radius, angle);
        return true;
    }

    private GearNode createNode(GearInfo info, Point2D center, float radius, float angle) {
        GearNode node = new GearNode(info, new Point2D(center.x, center.y, radius));
        for (GearInfo child : info.getChildren()) {
            node.getChildren().add(createNode(child, center, radius + ringSpacing, angle));
        }
        float[] snapped = snapToItem(angle, node);
        node.setSelectedIndex((int) snapped[1]);
        node.setHandlePoint(GeometryMath.getPointOnCircle(snapped[0], radius, center));
        return node;
    }

    /**
     * The ring the distance from the centre falls on: the shown ring (the root and the chain of
     * selected children) whose radius is within half a ring spacing of it, or null.
     */
    public GearNode findGear(float distance) {
        float tolerance = ringSpacing / 2;
        GearNode node = rootGear;
        while (node != null && !node.isHidden()) {
            if (Math.abs(distance - node.getCircle().radius) <= tolerance) {
                return node;
            }
            int index = node.getSelectedIndex();
            List<GearNode> children = node.getChildren();
            node = index >= 0 && index < children.size() ? children.get(index) : null;
        }
        return null;
    }

    /** The angle (clockwise from up) of item index among count items on a ring. */
    public static float getItemAngle(int index, int count) {
        float position = ((float) ARC_SWEEP / (count + 1)) * (index + 1);
        return (position + ARC_START) % 360;
    }

    /**
     * The item of the gear nearest to the angle: {its angle, its index}. A gear without items
     * keeps the angle and gets index -1.
     */
    public float[] snapToItem(float angle, GearNode gear) {
        int count = gear.getChildren().size();
        if (count == 0) {
            return new float[]{angle, -1};
        }
        // Position along the arc, 0 at its start (245) and ARC_SWEEP at its end (115).
        float position = ((angle - ARC_START) % 360 + 360) % 360;
        if (position > ARC_SWEEP + (360 - ARC_SWEEP) / 2f) {
            position -= 360;
        }
        int best = 0;
        float bestGap = Float.MAX_VALUE;
        for (int i = 0; i < count; i++) {
            float gap = Math.abs(position - ((float) ARC_SWEEP / (count + 1)) * (i + 1));
            if (gap < bestGap) {
                bestGap = gap;
                best = i;
            }
        }
        return new float[]{getItemAngle(best, count), best};
    }
}
