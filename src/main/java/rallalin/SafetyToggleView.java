/*
 * View callbacks that report the safety level and enable its toggle.
 */
package rallalin;

public interface SafetyToggleView {
    void onSafetyLevel(int level);

    void setSafetyEnabled(boolean enabled);
}
