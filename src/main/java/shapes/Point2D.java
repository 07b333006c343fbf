package shapes;

/**
 * A point in view pixels. The radius is used when the point stands for a circle (its centre and
 * radius), and is 0 for a plain point.
 */
public class Point2D implements Cloneable {

    public float x;
    public float y;
    public float radius;

    public Point2D(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public Point2D(float x, float y, float radius) {
        this.x = x;
        this.y = y;
        this.radius = radius;
    }

    @Override
    public Point2D clone() throws CloneNotSupportedException {
        return (Point2D) super.clone();
    }

    @Override
    public String toString() {
        return "Point2D(" + x + ", " + y + (radius != 0 ? ", r=" + radius : "") + ")";
    }
}
