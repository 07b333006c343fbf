/*
 * One-method callback that hands a single boolean value to its implementer.
 */
package app.callback;

public interface BooleanCallback {
    void onChanged(boolean b);
}
