package app.splash.contract;

import android.app.Activity;

/**
 * The splash screen as its presenter drives it.
 */
public interface WelcomeView {
    Activity getActivity();

    /** Called with each countdown value; the last call has seconds at or below 0. */
    void onCountdown(int seconds);

    /** The splash is over: leave for the next screen. */
    void onNavigate();
}
