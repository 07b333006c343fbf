/*
 * Loads, edits and saves a device's volume config on behalf of a DeviceControlView. loadVolume
 * asks FunSDK for the "fVideo.Volume" config of the current device and channel and shows a
 * non-cancelable loading state. OnFunSDKResult parses the reply into volume and draws it with
 * updateVolumeView. Seek bar moves change volume in memory through onVolumeChanged, and saveVolume
 * sends it back; a successful save closes the Activity.
 */
package volume;

import android.app.Activity;
import android.os.Message;
import android.widget.SeekBar;
import android.widget.Toast;

import com.lib.FunSDK;
import com.lib.MsgContent;
import com.lib.bean.DevVolumeBean;
import com.lib.bean.HandleConfigData;

import app.device2.DeviceManager;

import app.player.DeviceControlView;
import app.player.PreviewCallback;

import config.ByteConverter;

import ui.ErrorReporter;

public class VolumePresenter implements PreviewCallback {

    /**
     * Replaced in the constructor by the id FunSDK.GetId returns for this presenter; that id is
     * passed to each config request.
     */
    public int handle = 0xFF00FF;
    public DeviceControlView view;
    public DevVolumeBean volume;

    public VolumePresenter(DeviceControlView view) {
        this.view = view;
        this.handle = FunSDK.GetId(this.handle, this);
    }

    /**
     * Example: with current channel 2, "fVideo.Volume" becomes "fVideo.Volume.[2]"; a negative
     * channel leaves the name unchanged.
     */
    public static String appendChannel(String field) {
        if (DeviceManager.getInstance().currentChannel >= 0) {
            field = field + ".[" + DeviceManager.getInstance().currentChannel + "]";
        }
        return field;
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        switch (msg.what) {
            // result of reading the volume config
            case 5128:
				// An error clears the loading state before reporting, since no config data follows
				// it.
				if (msg.arg1 < 0)
				{
                    view.setLoading(false, "");
					ErrorReporter.getInstance().handleError(msg.what, msg.arg1, msgContent.str, true);
				}
                else if ("fVideo.Volume".equals(msgContent.str)) {
                    // Only a reply whose text names "fVideo.Volume" reaches here, and the loading
                    // state is cleared only after the payload converts into a DevVolumeBean.
                    HandleConfigData data = new HandleConfigData<>();
                    if (data.getDataObj(ByteConverter.bytesToString(msgContent.pData), DevVolumeBean.class)) {
                        view.setLoading(false, "");
                        this.volume = (DevVolumeBean) data.getObj();
                        this.updateVolumeView();
                    }
                }
                break;
            // result of saving the volume config
            case 5129:
                this.view.setLoading(false, "");
                // A successful save closes the screen, which needs the view's context to be an
                // Activity.
                if(msg.arg1 < 0) {
					ErrorReporter.getInstance().handleError(msg.what, msg.arg1, msgContent.str, true);
				}else {
                    Toast.makeText(this.view.getContext(), FunSDK.TS("Save_Success"),
                            Toast.LENGTH_SHORT).show();
                    ((Activity) this.view.getContext()).finish();
                }
                break;
        }
        return 0;
    }

    /**
     * Only the left volume is shown. The right volume is kept in step by onVolumeChanged.
     */
    public final void updateVolumeView() {
        if (volume != null) {
            this.view.setVolumeEnabled(true);
            // The seek bar range is fixed at 0 to 100 here.
            this.view.setVolumeMax(100);
            this.view.setVolumeText(volume.getLeftVolume() + "");
            this.view.setVolume(volume.getLeftVolume());
        } else {
            this.view.setVolumeEnabled(false);
            this.view.setVolumeText("0");
        }
    }

    @Override
    public void loadVolume() {
        FunSDK.DevGetConfigByJson(this.handle, DeviceManager.getInstance().currentDevId,
                "fVideo.Volume",
                1024, DeviceManager.getInstance().currentChannel, 5000, 0);
        this.view.showLoading();
        this.view.setLoadingCancelable(false);
        this.view.setLoading(true, FunSDK.TS("Loading_Cfg2"));
    }

    @Override
    public void saveVolume() {
        // Does nothing until loadVolume has produced a volume to send; the data is wrapped under
        // the channel-suffixed name from appendChannel.
        if (this.volume != null) {
            FunSDK.DevSetConfigByJson(this.handle, DeviceManager.getInstance().currentDevId,
                    "fVideo.Volume", HandleConfigData.getSendData(appendChannel("fVideo.Volume"),
                            "0x01", this.volume),
                    DeviceManager.getInstance().currentChannel, 5000, 0);
            this.view.showLoading();
            this.view.setLoadingCancelable(false);
            this.view.setLoading(true, FunSDK.TS("Saving2"));
        }
    }

    @Override
    public void onVolumeChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (volume != null) {
            // Both sides take the same value, and nothing reaches the device until saveVolume is
            // called.
            volume.setLeftVolume(progress);
            volume.setRightVolume(progress);
            this.view.setVolumeEnabled(true);
            this.view.setVolumeText(progress + "");
        } else {
            this.view.setVolumeEnabled(false);
            this.view.setVolumeText("0");
        }
    }
}
