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

    /** A split command failed for a login reason: message id and error type (2 password, 3 user). */
    void onSplitError(int what, int type);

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

    void setResolution720P(boolean is720P);

    /** Whether a stream quality change waits for the encode config. */
    boolean needsRefresh();

    void setNeedsRefresh(boolean needsRefresh);

    void toggleStreamQuality();

    void onSetEncodeFailed();

    void setLocation(GeneralLocation location);

    boolean isWhiteLightVisible();

    void setWhiteLightEnabled(boolean enabled);
}
