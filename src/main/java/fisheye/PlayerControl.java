package fisheye;

/**
 * Receives the data a player window is given and the changes of its source; the flag tells
 * whether the window is the focused one.
 */
public interface PlayerControl {
    void onDataReady(Object data, boolean isFocused);

    void onSourceChanged(Object source, boolean isFocused);
}
