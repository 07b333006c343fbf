package listener;

import com.lib.MsgContent;

/**
 * Events of a record player along its time: playback came to the end, buffering ended.
 */
public interface OnPlaybackTimeListener {
    void onPlayComplete();

    void onVideoBufferEnd(MsgContent msgContent);
}
