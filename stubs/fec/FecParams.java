// Stand-in for the dewarp renderer's parameters (native fisheye correction library).
package fec;

/**
 * Fisheye correction (FEC) parameters handed to the dewarp renderer: the lens circle (center and
 * radius, in pixels) within an image of the given size.
 */
public class FecParams {
    public int centerX;
    public int centerY;
    public int radius;
    public int imageWidth;
    public int imageHeight;

    public FecParams(int centerX, int centerY, int radius, int imageWidth, int imageHeight) {
        this.centerX = centerX;
        this.centerY = centerY;
        this.radius = radius;
        this.imageWidth = imageWidth;
        this.imageHeight = imageHeight;
    }
}
