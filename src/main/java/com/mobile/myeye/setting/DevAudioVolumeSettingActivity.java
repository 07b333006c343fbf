/*
 * Reads the device's fVideo.Volume config, shows it on a 0–100 seek bar and writes it back when
 * save is tapped. initData sends the read request. OnFunSDKResult handles the read reply (5128) by
 * parsing it into volumeBean and calling showVolume. It handles the save reply (5129) by showing a
 * toast and closing. A single slider drives left and right volume together, and save does nothing
 * until a read has succeeded.
 */
package com.mobile.myeye.setting;

import android.os.Bundle;
import android.os.Message;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import app.base.BaseActivity;
import app.device2.DeviceManager;
import com.lib.FunSDK;
import com.lib.MsgContent;
import com.lib.bean.DevVolumeBean;
import com.lib.bean.HandleConfigData;
import com.taba.cctvpro.R;
import config.ByteConverter;
import ui.ErrorReporter;

public class DevAudioVolumeSettingActivity extends BaseActivity {

    /**
     * Null until a read reply parses. onViewClick and showVolume both skip their work while it is
     * null.
     */
    public DevVolumeBean volumeBean;
    public SeekBar seekBar;
    public TextView tv_progress;

    @Override
    public void initData(Bundle savedInstanceState) {
        setContentView(R.layout.activity_dev_audio_volume_setting);
        initViews();
        // The reply comes back to OnFunSDKResult as message 5128, with the config name in ex.str.
        FunSDK.DevGetConfigByJson(allocHandle(), DeviceManager.getInstance().currentDevId,
                "fVideo.Volume", 1024, DeviceManager.getInstance().currentChannel, 5000, 0);
    }

    public final void initViews() {
        findViewById(R.id.back_btn).setOnClickListener(this);
        findViewById(R.id.tv_save).setOnClickListener(this);
        seekBar = (SeekBar) findViewById(R.id.seek_bar_audio);
        tv_progress = (TextView) findViewById(R.id.tv_progress_audio);
    }

    @Override
    public void onViewClick(int viewId) {
        if (viewId == R.id.back_btn) {
            finish();
        } else if (viewId == R.id.tv_save) {
            // Prevents saving before the read reply has produced a bean.
            if (volumeBean != null) {
                FunSDK.DevSetConfigByJson(allocHandle(), DeviceManager.getInstance().currentDevId,
                        "fVideo.Volume", HandleConfigData.getSendData(
                                BaseActivity.withIndexSuffix("fVideo.Volume"), "0x01", volumeBean), DeviceManager.getInstance().currentChannel, 5000, 0);
            }
        }
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent ex) {
        switch (msg.what) {
            // config read result
            case 5128:
                // A negative arg1 means an error. Read errors are reported with the last argument
                // true, and save errors below with false.
                if (msg.arg1 < 0) {
                    ErrorReporter.getInstance().showError(msg.what, msg.arg1, ex.str, true);
                } else {
                    // Replies for other config names are ignored. If the payload does not parse
                    // into DevVolumeBean, volumeBean keeps its previous value.
                    if ("fVideo.Volume".equals(ex.str)) {
                        HandleConfigData temp = new HandleConfigData<>();
                        if (temp.getDataObj(ByteConverter.bytesToString(ex.pData), DevVolumeBean.class)) {
                            volumeBean = (DevVolumeBean) temp.getObj();
                            showVolume();
                        }
                    }
                }
                break;
            // config save result
            case 5129:
                if (msg.arg1 < 0) {
                    ErrorReporter.getInstance().showError(msg.what, msg.arg1, ex.str, false);
                } else {
                    Toast.makeText(DevAudioVolumeSettingActivity.this, FunSDK.TS("Save_Success"), Toast.LENGTH_SHORT).show();
                    // The screen closes only after the device confirms the save.
                    finish();
                }
                break;
        }
        return 0;
    }

    public final void showVolume() {
        if (volumeBean != null) {
            seekBar.setMax(100);
            tv_progress.setText(volumeBean.getLeftVolume() + "");
            // The listener is attached before setProgress. That way, when moving the bar to the
            // left volume changes the progress, onProgressChanged fires and copies the left value
            // into the right channel too. For example, left 70 and right 40 become 70 and 70. A
            // left value above 100 is clamped by the bar to 100.
            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // One slider sets both channels to the same value.
                    volumeBean.setLeftVolume(progress);
                    volumeBean.setRightVolume(progress);
                    tv_progress.setText(progress + "");
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });
            seekBar.setProgress(volumeBean.getLeftVolume());
        }
    }

}
