package cameraparam;

import android.content.Context;

import com.lib.bean.AVEncMultiChannelEncode;
import com.lib.bean.GeneralLocation;
import com.lib.bean.MultiChannel;
import com.lib.bean.UartPTZControlCmd;
import com.mobile.myeye.entity.ImageConfig;

import app.preview.live.LivePreviewPresenter;

/**
 * The live view as the camera parameter model sees it: the device and players it shows, and
 * what it is told about split commands, PTZ commands, camera and encode configs.
 */
public interface CameraParamView {
    Context getContext();

    String getDevId();

    LivePreviewPresenter[] getPresenters();

    /** After a split command failed to log in: message id and dialog type (2 password, 3 user). */
    void showLoginDialog(int callbackId, int focusType);

    void onSplitFailed();

    void onSplitSuccess();

    /** After every split result that was not a login error. */
    void onSplitFinished();

    MultiChannel getMultiChannel();

    void setMultiChannel(MultiChannel multiChannel);

    void onPtzCommandResult(boolean success);

    void setPtzControlCmd(UartPTZControlCmd cmd);

    ImageConfig getCameraParam();

    void onCameraParamLoaded();

    void setToolIcon(int viewId, int resId);

    /** The device's picture must not be dewarped. */
    void onDontDewarp(String deviceId);

    void setMultiChannelEncode(AVEncMultiChannelEncode encode);

    void setHdIcon(boolean hd);

    /** Whether a stream quality change waits for the encode config. */
    boolean isHdPending();

    void setHdPending(boolean pending);

    void toggleStreamQuality();

    void onSetEncodeFailed();

    void setLocation(GeneralLocation location);

    boolean isMaximized();

    void setWhiteLightVisible(boolean visible);
}
