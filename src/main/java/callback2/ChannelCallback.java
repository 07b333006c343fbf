package callback2;

/**
 * Reports a position paired with a channel, and play-state changes.
 */
public interface ChannelCallback {

    void onPosition(int position, int channel);

    void onStateChanged(boolean isPlay);

}
