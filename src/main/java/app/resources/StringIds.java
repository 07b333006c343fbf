/*
 * Holds three integer string resource identifiers as public constants.
 */
package app.resources;

public final class StringIds {
	public static final int first = 0x7f110133;
	public static final int second = 0x7f1102da;
	public static final int third = 0x7f1102ed;
}
