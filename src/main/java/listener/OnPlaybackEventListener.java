package listener;

/**
 * Results of actions on the played media: a snapshot (result, file, stream) and the deletion of
 * recordings.
 */
public interface OnPlaybackEventListener {
    void onCaptureResult(int result, String fileName, int handle);

    void onRecordResult(boolean succeed);
}
