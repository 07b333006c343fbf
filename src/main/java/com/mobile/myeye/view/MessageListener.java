package com.mobile.myeye.view;

import com.lib.MsgContent;

/**
 * Told by a player when a window's video has buffered and plays again.
 */
public interface MessageListener {
    void onVideoBufferEnd(MsgContent msgContent);
}
