package menu;

import android.os.Message;

import com.lib.FunSDK;
import com.lib.MsgContent;

import app.device2.DeviceManager;
import callback2.ChannelCallback;
import callback2.RefreshListener;
import ui.ErrorReporter;
import ui.dialog.LoadingDialog;

/**
 * Device settings menu. A refresh asks the current device for the face detection config of the
 * current channel: the face entry item is shown only when the device answers it. A login error
 * asks the view for the password dialog (type 2: login failed, 3: wrong password).
 */
public class MenuPresenterImpl implements RefreshListener {
    public static final String FACE_CONFIG = "Detect.FaceDetection";
    public ChannelCallback view;
    public int sdkId = 0xff00ff;

    public MenuPresenterImpl(ChannelCallback view) {
        this.view = view;
        this.sdkId = FunSDK.GetId(this.sdkId, this);
    }

    @Override
    public void onRefresh() {
        FunSDK.DevGetConfigByJson(sdkId, DeviceManager.getInstance().currentDevId, FACE_CONFIG, 4096,
                DeviceManager.getInstance().currentChannel, 5000, 0);
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        if (msg.what == 5128 && FACE_CONFIG.equals(msgContent.str)) {
            LoadingDialog.dismiss();
            if (msg.arg1 == -11301 || msg.arg1 == -11318) {
                view.showLoginDialog(msg.what, 2);
            } else if (msg.arg1 == -11302) {
                view.showLoginDialog(msg.what, 3);
            } else if (msg.arg1 < 0 && msg.arg1 != -11406) {
                // -11406: the device has no such config, i.e. no face detection.
                ErrorReporter.getInstance().handleError(msg.what, msg.arg1, msgContent.str, false);
            }
            view.setFaceItemVisible(msg.arg1 >= 0);
        }
        return 0;
    }
}
