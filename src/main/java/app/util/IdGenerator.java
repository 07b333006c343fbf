/*
 * Builds ids from a process-wide counter, zero-padded to seven digits and followed by the current
 * time in milliseconds.
 */
package app.util;

public class IdGenerator {
    public static long lastTimestamp = 0L;
    public static long counter = 0L;

    /**
     * Synchronized so concurrent callers never share a counter value. The first call gives
     * "0000001" and counter 42 gives "0000042"; after 9999999 the counter restarts at 1.
     */
    public static synchronized String nextSequence() {
        counter++;

        String num;
        if (counter < 10L) {
            num = "000000" + String.valueOf(counter);
        } else if (counter < 100L) {
            num = "00000" + String.valueOf(counter);
        } else if (counter < 1000L) {
            num = "0000" + String.valueOf(counter);
        } else if (counter < 10000L) {
            num = "000" + String.valueOf(counter);
        } else if (counter < 100000L) {
            num = "00" + String.valueOf(counter);
        } else if (counter < 1000000L) {
            num = "0" + String.valueOf(counter);
        } else if (counter < 10000000L) {
            num = String.valueOf(counter);
        } else {
            counter = 1L;
            num = "000000" + String.valueOf(counter);
        }

        return num;
    }

    /**
     * The seven-digit sequence is followed directly by the millisecond timestamp digits, with no
     * separator.
     */
    public static String generateId() {
        lastTimestamp = System.currentTimeMillis();
        return nextSequence() + String.valueOf(lastTimestamp);
    }
}
