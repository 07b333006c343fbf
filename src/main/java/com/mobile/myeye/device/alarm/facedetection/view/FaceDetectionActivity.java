/*
 * Screen that turns face detection on or off for a device. initData wires the back, save and
 * switch views to this activity, then asks the presenter for the capability command and the
 * Detect.FaceDetection config. The presenter answers through setFaceSwitchVisible and
 * setFaceSwitchChecked. The on/off state lives only in the switch's right value, where 1 means on,
 * and the save button reads it, sends it and closes the screen.
 */
package com.mobile.myeye.device.alarm.facedetection.view;

import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.base.BaseActivity;
import com.taba.cctvpro.R;
import com.ui.controls.ListSelectItem;

import facedetect.FaceDetectionPresenter;
import facedetect.FaceDetectionView;
import app.facedetect.FaceDetectPresenter;

public class FaceDetectionActivity extends BaseActivity implements FaceDetectionView {

    public FaceDetectionPresenter presenter;
    public ListSelectItem faceDetectSwitch;
    public boolean faceDetectionEnabled = false;
    public ImageView backButton;
    public TextView saveButton;

    @Override
    public void onViewClick(int viewId) {
        if (viewId == R.id.back_btn) {
            finish();
        } else if (viewId == R.id.iv_dev_face_setting_save_btn) {
            // The value comes from the switch, not from faceDetectionEnabled, and finish follows
            // the request at once, so this screen never waits for a reply.
            if (faceDetectSwitch.getRightValue() == 1) {
                Log.d("apple", "DETECT_FACE_DETECTION-true");
                presenter.setFaceDetectEnable("Detect.FaceDetection", true);
            } else {
                Log.d("apple", "DETECT_FACE_DETECTION-false");
                presenter.setFaceDetectEnable("Detect.FaceDetection", false);
            }
            finish();
        } else if (viewId == R.id.lsi_dev_face_dec) {
            // The row click flips the state by hand: a right value of 1 becomes image 0, and any
            // other value becomes image 1.
            if (faceDetectSwitch.getRightValue() == 1) {
                Log.d("apple-mFaceListSelect", "0--");
                faceDetectSwitch.setRightImage(0);
            } else {
                Log.d("apple-mFaceListSelect", "1--");
                faceDetectSwitch.setRightImage(1);
            }
        }
    }

    @Override
    public void setFaceSwitchChecked(boolean enabled) {
        if (enabled) {
            faceDetectSwitch.setRightImage(1);
            Log.d("apple", "mFaceListSelectopen");
        } else {
            faceDetectSwitch.setRightImage(0);
            Log.d("apple", "mFaceListSelectclose");
        }
    }

    @Override
    public int OnFunSDKResult(android.os.Message msg, com.lib.MsgContent msgContent) {
        return 0;
    }

    @Override
    public void initData(android.os.Bundle bundle) {
        setContentView(R.layout.activity_face_detection);

        // The presenter gets this activity as its view before the two requests below, which lets
        // its answers reach the switch set up here.
        presenter = new FaceDetectPresenter(this);
        faceDetectSwitch = (ListSelectItem) findViewById(R.id.lsi_dev_face_dec);
        faceDetectSwitch.setOnClickListener(this);
        backButton = (ImageView) findViewById(R.id.back_btn);
        backButton.setOnClickListener(this);
        saveButton = (TextView) findViewById(R.id.iv_dev_face_setting_save_btn);
        saveButton.setOnClickListener(this);

        presenter.sendGeneralCommand("ChannelSystemFunction@SupportFaceDetectV2");
        presenter.fetchConfig("Detect.FaceDetection");
    }

    @Override
    public void setFaceSwitchVisible(boolean visible){
        if (visible){
            faceDetectSwitch.setVisibility(View.VISIBLE);
        }else {
            faceDetectSwitch.setVisibility(View.GONE);
        }
    }

}
