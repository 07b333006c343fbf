/*
 * Callback reporting a boolean revoke-state change to its implementer.
 */
package app.slider;

public interface BooleanListener {
    void onRevokeStateChanged(boolean changed);
}
