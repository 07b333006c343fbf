package presenter;

import com.lib.bean.Points;
import com.ui.controls.drawgeometry.view.DrawGeometry;

import java.util.ArrayList;
import java.util.List;

import shapes.Point2D;

/**
 * Converts the vertices of the shape drawn over the video between view pixels and the device's
 * rule coordinates, where both axes run from 0 to RULE_RANGE whatever the picture size.
 */
public class ShapeDrawHelper {

    public static final int RULE_RANGE = 8192;

    public final DrawGeometry shapeView;

    public ShapeDrawHelper(DrawGeometry shapeView) {
        this.shapeView = shapeView;
    }

    /** The drawn vertices in rule coordinates, for a view of the given size; empty when nothing is drawn. */
    public List<Points> getPoints(int width, int height) {
        List<Points> points = new ArrayList<>();
        List<Point2D> vertices = shapeView.getVertex();
        if (vertices == null || width <= 0 || height <= 0) {
            return points;
        }
        for (Point2D p : vertices) {
            points.add(new Points(Math.round(p.x * RULE_RANGE / width), Math.round(p.y * RULE_RANGE / height)));
        }
        return points;
    }

    /** Draws the shape whose vertices are given in rule coordinates, on a view of the given size. */
    public void setPoints(List<Points> points, int width, int height) {
        Point2D[] vertices = new Point2D[points.size()];
        for (int i = 0; i < vertices.length; i++) {
            Points p = points.get(i);
            vertices[i] = new Point2D((float) p.getX() * width / RULE_RANGE, (float) p.getY() * height / RULE_RANGE);
        }
        shapeView.setGeometryPoints(vertices);
    }
}
