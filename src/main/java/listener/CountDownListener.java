package listener;

/**
 * Events of a countdown button: started, one second passed (seconds left), finished or stopped.
 * Called on the countdown's timer thread.
 */
public interface CountDownListener {
    void onCountDownStart();

    void onCountDownTick(int secondsRemaining);

    void onCountDownFinished();
}
