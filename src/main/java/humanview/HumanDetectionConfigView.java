package humanview;

/**
 * Screen driven by app.human.HumanDetectionPresenter: told how reading and writing the human-detection
 * config went.
 */
public interface HumanDetectionConfigView {

    /** The config was read (true) or could not be read or parsed (false). */
    void onGetConfigResult(boolean success);

    /** The config was written. */
    void onSetConfigResult(boolean success);
}
