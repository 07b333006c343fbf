/*
 * Callback for slider left/right float values, reset and enabled-state changes.
 */
package app.slider;

public interface SliderCallback {

    void onLeftChanged(float value);

    void onReset();

    void onRightChanged(float value);

    void onEnabledChanged(boolean isEnabled);

}
