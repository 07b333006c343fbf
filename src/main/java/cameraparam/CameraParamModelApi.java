package cameraparam;

import com.lib.IFunSDKResult;

/**
 * Sends the live view's config reads, writes and device commands, and gets their results.
 */
public interface CameraParamModelApi extends IFunSDKResult {
    void setDevConfig(String devId, String name, String config, int channel, int timeOut, int seq);

    void getDevConfig(String devId, String name, int cmd, int channel, int timeOut, int seq);

    void sendDevCmd(String devId, int cmdId, String name, int bufSize, int timeOut, byte[] data);

    /** Drops the view; later results no longer reach it. */
    void release();
}
