/*
 * Holds one integer layout resource identifier as a public constant.
 */
package app.resources;

public final class LayoutIds {
	public static final int first = 0x7f03033b;
}
