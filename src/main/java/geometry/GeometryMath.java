package geometry;

import shapes.Point2D;

/**
 * Angles and points on circles for the dial-like controls. Angles are in degrees, measured
 * clockwise on screen from straight up: up 0, right 90, down 180, left 270.
 */
public class GeometryMath {

    /** How close (px) a touch must be to a point to count as on it, when the point has no radius. */
    public static final float TOUCH_SLOP = 48f;

    /** Angle in [0, 360) of the offset (dx, dy) from a centre, screen y pointing down. */
    public static double getAngle(float dx, float dy) {
        double angle = Math.toDegrees(Math.atan2(dx, -dy));
        return angle < 0 ? angle + 360 : angle;
    }

    public static double getDegree(float dx, float dy) {
        return getAngle(dx, dy);
    }

    /** The point at the angle and distance from the centre. */
    public static Point2D getPointOnCircle(float angle, float radius, Point2D center) {
        double rad = Math.toRadians(angle);
        return new Point2D((float) (center.x + radius * Math.sin(rad)), (float) (center.y - radius * Math.cos(rad)));
    }

    public static Point2D getPointByDegree(float degree, float distance, Point2D center) {
        return getPointOnCircle(degree, distance, center);
    }

    public static double distance(Point2D a, Point2D b) {
        return Math.hypot(a.x - b.x, a.y - b.y);
    }

    /** Whether the point lies within the circle (the centre point's radius). */
    public static boolean isInCircle(Point2D center, Point2D point) {
        return distance(center, point) <= center.radius;
    }

    /** Whether the touch is on the point: within its radius, or TOUCH_SLOP when it has none. */
    public static boolean isNear(Point2D point, Point2D touch) {
        return distance(point, touch) <= Math.max(point.radius, TOUCH_SLOP);
    }
}
