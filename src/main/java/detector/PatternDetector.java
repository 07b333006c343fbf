/*
 * Finds a dark region in a binary image and returns four points around it. detect starts from a
 * small box set by the constructor and pushes each side outward past rows or columns that still
 * hold a dark pixel. It repeats until a full pass moves nothing, and fails if any side reaches the
 * image edge. It then walks diagonal segments into each corner of the final box with
 * findDarkPointOnSegment to find a nearby dark pixel, and expandCorners moves the four hits one
 * pixel each before they are returned. Failures are reported as NotFoundException.
 */
package detector;

import com.google.zxing.NotFoundException;
import com.google.zxing.ResultPoint;
import com.google.zxing.common.BitMatrix;

public final class PatternDetector {

    /**
     * Bounds of the starting box, fixed at construction; detect copies them into locals and never
     * changes these fields.
     */
    public final int bottom;
    public final int height;
    public final BitMatrix image;
    public final int left;
    public final int right;
    public final int top;
    public final int width;

    public PatternDetector(BitMatrix image) throws NotFoundException {
        this(image, 10, image.getWidth() / 2, image.getHeight() / 2);
    }

    public PatternDetector(BitMatrix image, int initSize, int x, int y) throws NotFoundException {
        this.image = image;
        this.height = image.getHeight();
        this.width = image.getWidth();
        // Example: a 100 by 80 image with the default size of 10 gives left 45, right 55, top 35
        // and bottom 45.
        int halfSize = initSize / 2;
        this.left = x - halfSize;
        this.right = x + halfSize;
        this.top = y - halfSize;
        this.bottom = y + halfSize;
        // Any side outside the pixel range, such as bottom equal to the height, is refused before
        // any scanning starts.
        if (this.top < 0 || this.left < 0 || this.bottom >= this.height || this.right >= this.width) {
            throw NotFoundException.getNotFoundInstance();
        }
    }

    // Shifts each corner by one pixel; the direction depends on which half of the image the first point lies in
    public final ResultPoint[] expandCorners(ResultPoint topLeft, ResultPoint topRight, ResultPoint bottomLeft, ResultPoint bottomRight) {
        float topLeftX = topLeft.getX();
        float topLeftY = topLeft.getY();
        float topRightX = topRight.getX();
        float topRightY = topRight.getY();
        float bottomLeftX = bottomLeft.getX();
        float bottomLeftY = bottomLeft.getY();
        float bottomRightX = bottomRight.getX();
        float bottomRightY = bottomRight.getY();
        // Tests the x of the first argument against half the image width. In output order (from
        // bottomRight, topRight, bottomLeft, then topLeft), the first branch moves the points by
        // (-1,+1), (+1,+1), (-1,-1) and (+1,-1), and the second branch by (+1,+1), (+1,-1),
        // (-1,+1) and (-1,-1).
        if (topLeftX < ((float) this.width) / 2.0f) {
            return new ResultPoint[]{new ResultPoint(bottomRightX - 1.0f, bottomRightY + 1.0f), new ResultPoint(topRightX + 1.0f, topRightY + 1.0f), new ResultPoint(bottomLeftX - 1.0f, bottomLeftY - 1.0f), new ResultPoint(topLeftX + 1.0f, topLeftY - 1.0f)};
        }
        return new ResultPoint[]{new ResultPoint(bottomRightX + 1.0f, bottomRightY + 1.0f), new ResultPoint(topRightX + 1.0f, topRightY - 1.0f), new ResultPoint(bottomLeftX - 1.0f, bottomLeftY + 1.0f), new ResultPoint(topLeftX - 1.0f, topLeftY - 1.0f)};
    }

    /**
     * With lookX, the row y = constant is scanned for x from min to max inclusive; otherwise the
     * column x = constant is scanned for y from min to max. It stops at the first set bit.
     */
    public final boolean hasDarkPixelInRange(int min, int max, int constant, boolean lookX) {
        if (lookX) {
            for (int x = min; x <= max; x++) {
                if (this.image.get(x, constant)) {
                    return true;
                }
            }
        } else {
            for (int y = min; y <= max; y++) {
                if (this.image.get(constant, y)) {
                    return true;
                }
            }
        }
        return false;
    }

    public ResultPoint[] detect() throws NotFoundException {
        int left = this.left;
        int right = this.right;
        int top = this.top;
        int bottom = this.bottom;
        boolean found1 = false;
        boolean found2 = false;
        boolean found3 = false;
        boolean found4 = false;
        boolean found5 = false;
        boolean scanning = true;
        boolean error = false;
        // Grow the box on each side until its borders hold no dark pixel or it leaves the image
        while (scanning) {
            scanning = false;
            boolean stop = true;
            // Each side moves outward while its border line holds dark pixels. Before that side
            // has ever touched dark, it also moves past blank lines to reach the region. Once it
            // has, the first blank line stops it, and found2 stays set across passes.
            while ((stop || !found2) && right < this.width) {
                boolean stop2 = hasDarkPixelInRange(top, bottom, right, false);
                if (stop2) {
                    right++;
                    scanning = true;
                    found2 = true;
                    stop = stop2;
                } else if (!found2) {
                    right++;
                    stop = stop2;
                } else {
                    stop = stop2;
                }
            }
            // Reaching the image edge means the region was not enclosed, so the whole search
            // fails.
            if (right >= this.width) {
                error = true;
                break;
            }
            boolean stop3 = true;
            while ((stop3 || !found3) && bottom < this.height) {
                boolean stop4 = hasDarkPixelInRange(left, right, bottom, true);
                if (stop4) {
                    bottom++;
                    scanning = true;
                    found3 = true;
                    stop3 = stop4;
                } else if (!found3) {
                    bottom++;
                    stop3 = stop4;
                } else {
                    stop3 = stop4;
                }
            }
            if (bottom >= this.height) {
                error = true;
                break;
            }
            boolean stop5 = true;
            while ((stop5 || !found4) && left >= 0) {
                boolean stop6 = hasDarkPixelInRange(top, bottom, left, false);
                if (stop6) {
                    left--;
                    scanning = true;
                    found4 = true;
                    stop5 = stop6;
                } else if (!found4) {
                    left--;
                    stop5 = stop6;
                } else {
                    stop5 = stop6;
                }
            }
            if (left < 0) {
                error = true;
                break;
            }
            boolean stop7 = true;
            while ((stop7 || !found5) && top >= 0) {
                boolean stop8 = hasDarkPixelInRange(left, right, top, true);
                if (stop8) {
                    top--;
                    scanning = true;
                    found5 = true;
                    stop7 = stop8;
                } else if (!found5) {
                    top--;
                    stop7 = stop8;
                } else {
                    stop7 = stop8;
                }
            }
            if (top < 0) {
                error = true;
                break;
            }
            // found1 is set when a pass ended with some side moved by a dark line; the outer loop
            // then runs again to check that no side moves further.
            if (scanning) {
                found1 = true;
            }
        }
        if (error || !found1) {
            throw NotFoundException.getNotFoundInstance();
        }
        // maxSize is the box width, the limit on how far each diagonal search steps into a corner.
        int maxSize = right - left;
        ResultPoint topLeft = null;
        int d = 1;
        while (topLeft == null && d < maxSize) {
            // The segment from (left, bottom - d) to (left + d, bottom) cuts across the corner at
            // (left, bottom). d grows by one until a dark pixel is hit, so the hit lies close to
            // that corner. The other three loops do the same for (left, top), (right, top) and
            // (right, bottom).
            topLeft = findDarkPointOnSegment(left, bottom - d, left + d, bottom);
            d++;
        }
        if (topLeft == null) {
            throw NotFoundException.getNotFoundInstance();
        }
        int d2 = 1;
        ResultPoint topRight = null;
        while (topRight == null && d2 < maxSize) {
            topRight = findDarkPointOnSegment(left, top + d2, left + d2, top);
            d2++;
        }
        if (topRight == null) {
            throw NotFoundException.getNotFoundInstance();
        }
        int d3 = 1;
        ResultPoint bottomLeft = null;
        while (bottomLeft == null && d3 < maxSize) {
            bottomLeft = findDarkPointOnSegment(right, top + d3, right - d3, top);
            d3++;
        }
        if (bottomLeft == null) {
            throw NotFoundException.getNotFoundInstance();
        }
        int d4 = 1;
        ResultPoint bottomRight = null;
        while (bottomRight == null && d4 < maxSize) {
            bottomRight = findDarkPointOnSegment(right, bottom - d4, right - d4, bottom);
            d4++;
        }
        if (bottomRight == null) {
            throw NotFoundException.getNotFoundInstance();
        }
        // The points go to expandCorners in this order, so the x of the one stored as bottomRight
        // picks the branch there.
        return expandCorners(bottomRight, topLeft, bottomLeft, topRight);
    }

    public final ResultPoint findDarkPointOnSegment(float aX, float aY, float bX, float bY) {
        // dist is the rounded length and sets the number of samples, which run from a toward b
        // without testing b itself. Example: a (10,20) and b (13,17) give dist 4 and steps 0.75
        // and -0.75, and sample (10,20), (11,19), (12,19) and (12,18). A dist of 0 samples nothing
        // and returns null.
        int dist = GeometryUtils.round(GeometryUtils.distance(aX, aY, bX, bY));
        float xStep = (bX - aX) / dist;
        float yStep = (bY - aY) / dist;
        for (int i = 0; i < dist; i++) {
            int x = GeometryUtils.round((((float) i) * xStep) + aX);
            int y = GeometryUtils.round((((float) i) * yStep) + aY);
            if (this.image.get(x, y)) {
                return new ResultPoint(x, y);
            }
        }
        return null;
    }

}
