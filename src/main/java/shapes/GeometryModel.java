package shapes;

import android.graphics.Path;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import geometry.GeometryMath;

/**
 * The figure edited on DrawGeometry: its vertices in view pixels, whether it is closed, its
 * direction arrow, a rotate handle, and an undo history.
 * <p>
 * The figure type is the number of vertices: 2 is a line, 3 and more a polygon; 9 is the drawing
 * tool, whose vertices are added by tapping and which is closed by tapping its first vertex again
 * (the first vertex is then appended once more, as the same object, so the outline returns to its
 * start). 0 means no figure.
 * <p>
 * Direction 0 draws no arrow; 1 and 2 draw an arrow across the first edge, on one side or the
 * other; 3 draws both.
 */
public class GeometryModel {

    /** The drawing-tool figure type. */
    public static final int TYPE_DRAW = 9;
    /** Most undo steps kept. */
    public static final int MAX_HISTORY = 20;
    /** Length of a direction arrow and of its head, in pixels. */
    public static final float ARROW_LENGTH = 60f;
    public static final float ARROW_HEAD = 15f;

    public int figureType;
    public List<Point2D> points = new ArrayList<>();
    public boolean closed;
    public int direction;
    /** Angle of the rotate handle as seen from the figure's centre, clockwise from up. */
    public float rotation;
    public Point2D selectedPoint;
    public int viewWidth;
    public int viewHeight;
    /** Size of the rotate handle's bitmap; the handle lies this far beyond the farthest vertex. */
    public int handleSize;
    public LinkedList<State> history = new LinkedList<>();
    /** The figure when the current pinch started, from which it scales; null until one starts. */
    public State gestureStart;

    /** A saved copy of the figure, for undo. */
    public static class State {
        public int figureType;
        public List<Point2D> points;
        public boolean closed;
        public int direction;
        public float rotation;
    }

    public int getFigureType() {
        return figureType;
    }

    public void setFigureType(int figureType) {
        this.figureType = figureType;
    }

    public boolean isClosed() {
        return closed;
    }

    public void setClosed(boolean closed) {
        this.closed = closed;
    }

    public int getDirection() {
        return direction;
    }

    /** Sets the arrow direction; true when it changed and there is a figure to redraw. */
    public boolean setDirection(int direction) {
        boolean changed = this.direction != direction;
        this.direction = direction;
        return changed && points.size() >= 2;
    }

    public int getPointCount() {
        return points.size();
    }

    public Point2D getPoint(int index) {
        return points.get(index);
    }

    /** All vertices as drawn, including the repeated first vertex of a closed drawing-tool figure. */
    public Point2D[] getAllPoints() {
        return points.toArray(new Point2D[0]);
    }

    /** The distinct vertices of the figure, in order. */
    public List<Point2D> getVertex() {
        return distinctPoints();
    }

    /** Appends a copy of the point as a new vertex. */
    public void addPoint(Point2D point) {
        points.add(new Point2D(point.x, point.y, point.radius));
    }

    /** Inserts the point itself (not a copy) at the index. */
    public void insertPoint(int index, Point2D point) {
        points.add(index, point);
    }

    /**
     * Lays out a new figure of the current type in a view of the given size. Given points are
     * copied; without points a default figure is centred in the view: a horizontal line for type 2,
     * a regular polygon for 3 and more, and nothing for the drawing tool, whose vertices come from
     * taps. The rotate handle starts straight above the figure.
     */
    public void initGeometry(Point2D[] initPoints, int width, int height, int bitmapWidth, int bitmapHeight) {
        viewWidth = width;
        viewHeight = height;
        handleSize = Math.max(bitmapWidth, bitmapHeight);
        points = new ArrayList<>();
        selectedPoint = null;
        gestureStart = null;
        rotation = 0;
        if (initPoints != null && initPoints.length > 0) {
            for (Point2D p : initPoints) {
                addPoint(p);
            }
            closed = points.size() >= 3;
            return;
        }
        float cx = width / 2f;
        float cy = height / 2f;
        float size = Math.min(width, height) / 4f;
        if (figureType == 2) {
            points.add(new Point2D(cx - size, cy));
            points.add(new Point2D(cx + size, cy));
            closed = false;
        } else if (figureType >= 3 && figureType != TYPE_DRAW) {
            // Half a side's angle of offset puts a flat edge at the bottom (a square for 4).
            float step = 360f / figureType;
            Point2D center = new Point2D(cx, cy);
            for (int i = 0; i < figureType; i++) {
                points.add(GeometryMath.getPointOnCircle(180 + step / 2 + step * i, size, center));
            }
            closed = true;
        } else {
            closed = false;
        }
    }

    /** Selects the vertex under the touch (the nearest within reach); false when there is none. */
    public boolean selectPoint(Point2D touch) {
        selectedPoint = null;
        if (touch == null) {
            return false;
        }
        double best = Double.MAX_VALUE;
        for (Point2D p : points) {
            double d = GeometryMath.distance(p, touch);
            if (GeometryMath.isNear(p, touch) && d < best) {
                best = d;
                selectedPoint = p;
            }
        }
        return selectedPoint != null;
    }

    public boolean isFirstPointSelected() {
        return selectedPoint != null && !points.isEmpty() && selectedPoint == points.get(0);
    }

    /** Moves the selected vertex to the point, kept inside the view. */
    public void moveSelectedPoint(Point2D point) {
        if (selectedPoint == null || point == null) {
            return;
        }
        gestureStart = null;
        selectedPoint.x = clamp(point.x, 0, viewWidth);
        selectedPoint.y = clamp(point.y, 0, viewHeight);
    }

    /**
     * Whether the touch is on the figure: inside a closed polygon, or within reach of an edge of
     * a line or open outline.
     */
    public boolean selectGeometry(Point2D touch) {
        List<Point2D> vertices = distinctPoints();
        if (touch == null || vertices.size() < 2) {
            return false;
        }
        if (closed && vertices.size() >= 3 && contains(vertices, touch.x, touch.y)) {
            return true;
        }
        int edges = closed ? vertices.size() : vertices.size() - 1;
        for (int i = 0; i < edges; i++) {
            Point2D a = vertices.get(i);
            Point2D b = vertices.get((i + 1) % vertices.size());
            if (distanceToSegment(touch, a, b) <= GeometryMath.TOUCH_SLOP) {
                return true;
            }
        }
        return false;
    }

    /** Moves the whole figure, as far as it stays inside the view. */
    public void translate(float dx, float dy) {
        List<Point2D> vertices = distinctPoints();
        if (vertices.isEmpty()) {
            return;
        }
        if (viewWidth > 0 && viewHeight > 0) {
            float[] b = bounds(vertices);
            dx = clamp(dx, -b[0], viewWidth - b[2]);
            dy = clamp(dy, -b[1], viewHeight - b[3]);
        }
        gestureStart = null;
        for (Point2D p : vertices) {
            p.x += dx;
            p.y += dy;
        }
    }

    /**
     * Scales the figure about its centre by the factor, relative to its size when the pinch
     * started: the figure as saveHistory last saw it, or as it was at the first scale call after
     * any other change. Returns false, changing nothing, when the result would leave the view or
     * shrink below the touch reach.
     */
    public boolean scale(float factor) {
        if (points.size() < 2) {
            return false;
        }
        if (gestureStart == null || gestureStart.points.size() != points.size()) {
            gestureStart = copyState();
        }
        List<Point2D> base = gestureStart.points;
        Point2D c = centerOf(base);
        float[] scaled = new float[base.size() * 2];
        float minX = Float.MAX_VALUE, minY = Float.MAX_VALUE, maxX = -Float.MAX_VALUE, maxY = -Float.MAX_VALUE;
        for (int i = 0; i < base.size(); i++) {
            float x = c.x + (base.get(i).x - c.x) * factor;
            float y = c.y + (base.get(i).y - c.y) * factor;
            scaled[i * 2] = x;
            scaled[i * 2 + 1] = y;
            minX = Math.min(minX, x);
            minY = Math.min(minY, y);
            maxX = Math.max(maxX, x);
            maxY = Math.max(maxY, y);
        }
        if (Math.max(maxX - minX, maxY - minY) < GeometryMath.TOUCH_SLOP) {
            return false;
        }
        if (viewWidth > 0 && viewHeight > 0
                && (minX < 0 || minY < 0 || maxX > viewWidth || maxY > viewHeight)) {
            return false;
        }
        for (int i = 0; i < points.size(); i++) {
            points.get(i).x = scaled[i * 2];
            points.get(i).y = scaled[i * 2 + 1];
        }
        return true;
    }

    /** Whether the figure shows a rotate handle: any complete line or polygon. */
    public boolean hasRotateHandle() {
        return points.size() >= 2 && (figureType != TYPE_DRAW || closed);
    }

    /** Where the rotate handle is: beyond the farthest vertex, at the figure's rotation angle. */
    public Point2D getRotateHandlePoint() {
        List<Point2D> vertices = distinctPoints();
        Point2D c = centerOf(vertices);
        double reach = 0;
        for (Point2D p : vertices) {
            reach = Math.max(reach, GeometryMath.distance(c, p));
        }
        return GeometryMath.getPointOnCircle(rotation, (float) reach + handleSize, c);
    }

    public boolean selectRotateHandle(Point2D touch) {
        if (touch == null || !hasRotateHandle()) {
            return false;
        }
        return GeometryMath.distance(getRotateHandlePoint(), touch) <= Math.max(handleSize, GeometryMath.TOUCH_SLOP);
    }

    /**
     * Turns the figure about its centre so the rotate handle points at the touch. Nothing turns
     * when a vertex would leave the view.
     */
    public void rotate(Point2D touch) {
        List<Point2D> vertices = distinctPoints();
        if (touch == null || vertices.size() < 2) {
            return;
        }
        Point2D c = centerOf(vertices);
        float target = (float) GeometryMath.getAngle(touch.x - c.x, touch.y - c.y);
        double rad = Math.toRadians(target - rotation);
        double cos = Math.cos(rad);
        double sin = Math.sin(rad);
        float[] turned = new float[vertices.size() * 2];
        for (int i = 0; i < vertices.size(); i++) {
            float dx = vertices.get(i).x - c.x;
            float dy = vertices.get(i).y - c.y;
            // Clockwise on screen, as y points down.
            float x = (float) (c.x + dx * cos - dy * sin);
            float y = (float) (c.y + dx * sin + dy * cos);
            if (viewWidth > 0 && viewHeight > 0 && (x < 0 || y < 0 || x > viewWidth || y > viewHeight)) {
                return;
            }
            turned[i * 2] = x;
            turned[i * 2 + 1] = y;
        }
        gestureStart = null;
        for (int i = 0; i < vertices.size(); i++) {
            vertices.get(i).x = turned[i * 2];
            vertices.get(i).y = turned[i * 2 + 1];
        }
        rotation = target;
    }

    /** The outline through the vertices, closed for a closed figure; null with fewer than 2. */
    public Path getGeometryPath() {
        if (points.size() < 2) {
            return null;
        }
        Path path = new Path();
        path.moveTo(points.get(0).x, points.get(0).y);
        for (int i = 1; i < points.size(); i++) {
            path.lineTo(points.get(i).x, points.get(i).y);
        }
        if (closed) {
            path.close();
        }
        return path;
    }

    /**
     * Arrows across the middle of the first edge, square to it: direction 1 on the side to the
     * right of the edge's way (first to second vertex), 2 to the left, 3 both. Null when there is
     * no arrow or no edge.
     */
    public Path getArrowPath() {
        if (direction == 0 || points.size() < 2) {
            return null;
        }
        Point2D a = points.get(0);
        Point2D b = points.get(1);
        float len = (float) Math.hypot(b.x - a.x, b.y - a.y);
        if (len == 0) {
            return null;
        }
        float mx = (a.x + b.x) / 2;
        float my = (a.y + b.y) / 2;
        // Unit normal to the right of a->b on screen (y down).
        float nx = -(b.y - a.y) / len;
        float ny = (b.x - a.x) / len;
        Path path = new Path();
        if (direction == 1 || direction == 3) {
            addArrow(path, mx, my, nx, ny);
        }
        if (direction == 2 || direction == 3) {
            addArrow(path, mx, my, -nx, -ny);
        }
        return path;
    }

    private static void addArrow(Path path, float x, float y, float ux, float uy) {
        float tipX = x + ux * ARROW_LENGTH;
        float tipY = y + uy * ARROW_LENGTH;
        path.moveTo(x, y);
        path.lineTo(tipX, tipY);
        // The two barbs, each 45 degrees back from the tip.
        float bx = -ux * ARROW_HEAD;
        float by = -uy * ARROW_HEAD;
        path.moveTo(tipX, tipY);
        path.lineTo(tipX + bx - by, tipY + by + bx);
        path.moveTo(tipX, tipY);
        path.lineTo(tipX + bx + by, tipY + by - bx);
    }

    /**
     * Remembers the figure as it is now: as the start of a coming pinch, and as an undo step
     * unless it equals the last one. True when an undo step was added.
     */
    public boolean saveHistory() {
        State state = copyState();
        gestureStart = state;
        if (points.isEmpty()) {
            return false;
        }
        if (!history.isEmpty() && sameState(history.getLast(), state)) {
            return false;
        }
        history.add(copyState());
        if (history.size() > MAX_HISTORY) {
            history.removeFirst();
        }
        return true;
    }

    /** Puts back the figure of the last undo step; false when there is none. */
    public boolean revoke() {
        if (history.isEmpty()) {
            return false;
        }
        State state = history.removeLast();
        figureType = state.figureType;
        points = state.points;
        gestureStart = null;
        closed = state.closed;
        direction = state.direction;
        rotation = state.rotation;
        selectedPoint = null;
        return true;
    }

    public boolean canRevoke() {
        return !history.isEmpty();
    }

    public void clearHistory() {
        history.clear();
        gestureStart = null;
    }

    /** A copy of the figure; a vertex repeated as the same object stays one object in the copy. */
    private State copyState() {
        State state = new State();
        state.figureType = figureType;
        state.closed = closed;
        state.direction = direction;
        state.rotation = rotation;
        state.points = new ArrayList<>();
        Map<Point2D, Point2D> copies = new IdentityHashMap<>();
        for (Point2D p : points) {
            Point2D copy = copies.get(p);
            if (copy == null) {
                copy = new Point2D(p.x, p.y, p.radius);
                copies.put(p, copy);
            }
            state.points.add(copy);
        }
        return state;
    }

    private static boolean sameState(State a, State b) {
        if (a.figureType != b.figureType || a.closed != b.closed || a.direction != b.direction
                || a.points.size() != b.points.size()) {
            return false;
        }
        for (int i = 0; i < a.points.size(); i++) {
            if (a.points.get(i).x != b.points.get(i).x || a.points.get(i).y != b.points.get(i).y) {
                return false;
            }
        }
        return true;
    }

    /** The vertices without repeats of the same object. */
    private List<Point2D> distinctPoints() {
        List<Point2D> result = new ArrayList<>();
        Map<Point2D, Boolean> seen = new IdentityHashMap<>();
        for (Point2D p : points) {
            if (seen.put(p, Boolean.TRUE) == null) {
                result.add(p);
            }
        }
        return result;
    }

    /** Centre of the vertices' bounding box. */
    private static Point2D centerOf(List<Point2D> vertices) {
        float[] b = bounds(vertices);
        return new Point2D((b[0] + b[2]) / 2, (b[1] + b[3]) / 2);
    }

    /** {minX, minY, maxX, maxY} of the vertices. */
    private static float[] bounds(List<Point2D> vertices) {
        float[] b = {Float.MAX_VALUE, Float.MAX_VALUE, -Float.MAX_VALUE, -Float.MAX_VALUE};
        for (Point2D p : vertices) {
            b[0] = Math.min(b[0], p.x);
            b[1] = Math.min(b[1], p.y);
            b[2] = Math.max(b[2], p.x);
            b[3] = Math.max(b[3], p.y);
        }
        return b;
    }

    /** Even-odd test of the point against the polygon. */
    private static boolean contains(List<Point2D> polygon, float x, float y) {
        boolean inside = false;
        for (int i = 0, j = polygon.size() - 1; i < polygon.size(); j = i++) {
            Point2D a = polygon.get(i);
            Point2D b = polygon.get(j);
            if ((a.y > y) != (b.y > y) && x < (b.x - a.x) * (y - a.y) / (b.y - a.y) + a.x) {
                inside = !inside;
            }
        }
        return inside;
    }

    private static double distanceToSegment(Point2D p, Point2D a, Point2D b) {
        float dx = b.x - a.x;
        float dy = b.y - a.y;
        float lengthSq = dx * dx + dy * dy;
        float t = lengthSq == 0 ? 0 : ((p.x - a.x) * dx + (p.y - a.y) * dy) / lengthSq;
        t = clamp(t, 0, 1);
        return Math.hypot(p.x - (a.x + t * dx), p.y - (a.y + t * dy));
    }

    private static float clamp(float value, float min, float max) {
        return Math.max(min, Math.min(max, value));
    }
}
