/*
 * Small float and integer helpers for point distance, rounding and array totals, used by the
 * pattern detector when it samples pixels along segments.
 */
package detector;

public final class GeometryUtils {

    public static float distance(float xf1, float yf1, float xf2, float yf2) {
        float dx = xf1 - xf2;
        float dy = yf1 - yf2;
        return (float) Math.sqrt((dx * dx) + (dy * dy));
    }

    public static float intDistance(int x1, int y1, int x2, int y2) {
        int xs = x1 - x2;
        int ys = y1 - y2;
        return (float) Math.sqrt((xs * xs) + (ys * ys));
    }

    /**
     * Example: 2.5 becomes 3, -2.5 becomes -3 and 1.4 becomes 1, since the cast truncates toward
     * zero after the half is added.
     */
    public static int round(float d) {
        // Rounds half away from zero
        return (int) (d + (d < 0 ? -0.5f : 0.5f));
    }

    /**
     * An empty array gives 0.
     */
    public static int sum(int[] array) {
        int count = 0;
        for (int value : array) {
            count += value;
        }
        return count;
    }

}
