/*
 * Holds three integer color resource identifiers as public constants.
 */
package app.resources;

public final class ColorIds {
	public static final int first = 0x7f060084;
	public static final int second = 0x7f0601fd;
	public static final int third = 0x7f060208;
}
