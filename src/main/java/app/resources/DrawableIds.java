/*
 * Holds two integer drawable resource identifiers as public constants.
 */
package app.resources;

public final class DrawableIds {
	public static final int first = 0x7f040002;
	public static final int second = 0x7f040003;
}
