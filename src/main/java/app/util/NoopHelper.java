package app.util;

/**
 * Empty operation helper class
 */
public class NoopHelper {

    /**
     * Ignores both arguments and returns at once; null is accepted.
     */
    public static void noop(String first, String second) {}
}
