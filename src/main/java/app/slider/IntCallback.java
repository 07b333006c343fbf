/*
 * Callback for int progress, selected value and min/max range changes.
 */
package app.slider;

public interface IntCallback {

    void onProgress(int value);

    void onSelect(int value);

    void onRangeChanged(int min, int max);

}
