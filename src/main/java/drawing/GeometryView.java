package drawing;

import java.util.List;

import shapes.Point2D;

/**
 * View on which a geometric shape (a detection area or line) is drawn and edited by its corner
 * points.
 */
public interface GeometryView {
	/** The current corner points of the shape, in view coordinates. */
	List<Point2D> getVertex();

	/** Replaces the corner points of the shape. */
	void setGeometryPoints(Point2D[] points);
}
