package com.mobile.myeye.setting.faceentry.view;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.lib.FunSDK;
import com.lib.MsgContent;
import com.lib.bean.HandleConfigData;
import com.mobile.myeye.setting.faceentry.entity.FaceImport;
import com.mobile.myeye.setting.faceentry.widget.FaceDetectView;
import com.mobile.myeye.setting.faceentry.widget.FaceFeatureExtractView;
import com.taba.cctvpro.R;
import com.ui.controls.XCRoundRectImageView;
import com.xm.linke.face.FaceFeature;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import app.base.BaseActivity;
import app.storage.FileStorage;
import ui.ErrorReporter;
import ui.dialog.LoadingDialog;
import utils.CameraUtils;

/**
 *
 *  @description 照相机
 */
public class CameraActivity extends BaseActivity implements FaceDetectView.FaceDetectCallback {

    public FaceFeatureExtractView featureView;
    public TextView hintView;
    public TextView skipView;
    public XCRoundRectImageView nextButton;
    public XCRoundRectImageView reEntryButton;
    public String deviceSn;
    public String personName;
    public String personSex;
    /**
     * Indexed by stepIndex: 0 is the front face, 1 the left side, 2 the right side. Any index
     * outside 0..2 throws in sendFaceImport.
     */
    public String[] viewTypes = {"main", "left", "right"};
    public int channel;
    /**
     * Advanced only after a successful save in OnFunSDKResult. A successful save at 2 ends the
     * screen.
     */
    public int stepIndex = 0;
    public int birthYear;
    /**
     * True once a captured frame has arrived. It is cleared before each send or retake, so a
     * repeated tap cannot resend the same capture.
     */
    public boolean hasFace = false;
    public byte[] faceData;
    /**
     * Once set, the next successful save finishes the screen instead of asking for the next side.
     */
    public boolean skipped = false;

    /**
     * 按钮点击
     */
    @Override
    public void onViewClick(int id) {
        // Skip sends the current capture like next, but the skipped flag makes the reply finish
        // the screen.
        if (id == R.id.tv_camera_activity_skip) {
            if (!hasFace) {
                Toast.makeText(this, FunSDK.TS("enter_face_first"), Toast.LENGTH_SHORT).show();
                return;
            }

            hasFace = false;
            skipped = true;
            sendFaceImport(stepIndex);

            return;
        }

        switch (id) {
            case R.id.iv_camera_activity_back:
                finish();
                break;
            case R.id.iv_camera_activity_next:
                if (!hasFace) {
                    Toast.makeText(this, FunSDK.TS("enter_face_first"), Toast.LENGTH_SHORT).show();
                    return;
                }

                hasFace = false;
                sendFaceImport(stepIndex);
                break;
            case R.id.iv_camera_activity_re_entry:
                if (!hasFace) {
                    Toast.makeText(this, FunSDK.TS("enter_face_first"), Toast.LENGTH_SHORT).show();
                    return;
                }
                // Retake restarts detection and preview and clears the overlay left by the
                // previous capture.
                hasFace = false;
                featureView.startFaceDetect();
                featureView.restartPreview();
                featureView.resetDetectView();
                break;
        }
    }

    /**
     * 开始或者暂停
     */
    public void toggleDetect() {
        if (featureView.isDetecting()) {
            featureView.stopFaceDetect();
        } else {
            featureView.startFaceDetect();
        }
    }

    /**
     * Layout is a 32-byte header, then the picture bytes, then the JSON bytes. Header bytes 0-3
     * hold the picture length and bytes 8-11 the JSON length; the rest stay zero. Example: a
     * 1000-byte JPEG and 120-byte JSON give 1152 bytes, with the JSON starting at offset 1032.
     */
    public final byte[] buildSendPayload(byte[] data, String jsonData) {
        byte[] header = new byte[32];
        byte[] dataLen = intToBytes(data.length);
        System.arraycopy(dataLen, 0, header, 0, dataLen.length);      // 0~3位置填充图片数据长度

        // The length is counted in encoded bytes, not chars, so it matches the bytes copied below
        // even for non-ASCII names.
        byte[] tmpJsonData = intToBytes(jsonData.getBytes().length);
        System.arraycopy(tmpJsonData, 0, header, 8, tmpJsonData.length);   // 8~11位置填充 json data 长度

        // If data is null, data.length throws NullPointerException.
        byte[] sendData = new byte[header.length + data.length + jsonData.getBytes().length];
        System.arraycopy(header, 0, sendData, 0, header.length);    // 前32个字节放 数据头
        System.arraycopy(data, 0, sendData, header.length, data.length);  // 然后放 图片数据
        System.arraycopy(jsonData.getBytes(), 0, sendData, header.length + data.length, jsonData.getBytes().length);    // 然后放 json 数据

        return sendData;
    }

    /**
     *   int 转小端字节数组
     * @param num
     * @return byte[]
     */
    public final byte[] intToBytes(int num) {
        // Little-endian: 1000 (0x3E8) becomes E8 03 00 00.
        byte[] bytes = new byte[4];
        bytes[3] = (byte) (0xFF & (num >> 24));
        bytes[2] = (byte) (0xFF & (num >> 16));
        bytes[1] = (byte) (0xFF & (num >> 8));
        bytes[0] = (byte) (0xFF & num);
        return bytes;
    }

    /**
     *  特征值返回提取
     */
    @Override
    public void onDetectResult(int error, FaceFeature[] features, String msg) {
        // A usable face pauses detection, which hands its picture to onFaceDataReady.
        if (error == 0) {
            toggleDetect();
        }
    }

    /**
     *  获取图片
     * @param bitmap
     */
    @Override
    public void onPreviewBitmap(Bitmap bitmap) {

    }

    /**
     * 停止录制并保存图片
     */
    @Override
    public void onFaceDataReady(byte[] data) {
        hasFace = true;
        faceData = data;
        // 保存图片到本地
        String imgPath = FileStorage.getInstance(this).getTempImagesDir() + "/" + deviceSn + "_jdoe" + ".jpg";
        File file = new File(imgPath);
        // Write failures are only logged. The in-memory faceData is still what gets sent.
        try {
            FileOutputStream fos = new FileOutputStream(file);
            fos.write(data);
            fos.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }


        reEntryButton.setVisibility(View.VISIBLE);
        reEntryButton.setText(FunSDK.TS("Retake_photo"));
    }

    @Override
    public void onDetectStart() {

    }

    /**
     *  绑定View的监听器
     */
    public final void bindClickListeners() {
        findViewById(R.id.iv_camera_activity_back).setOnClickListener(this);
        reEntryButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
    }

    /**
     * 读取前一个页面中传过来的东西
     */
    public final void readIntentExtras() {
        Intent intent = getIntent();
        if (intent == null) {
            finish();
            return;
        }

        // The screen closes when devSn or channel is missing. Name and sex may be null, and
        // birth_year falls back to 1900.
        deviceSn = intent.getStringExtra("devSn");
        channel = intent.getIntExtra("channel", -1);
        if(null == deviceSn || channel == -1) {
            finish();
            return;
        }

        personName = intent.getStringExtra("name");
        personSex = intent.getStringExtra("sex");
        birthYear = intent.getIntExtra("birth_year", 1900);
    }

    /**
     * 绑定View
     */
    public final void bindViews() {
        hintView = findViewById(R.id.tv_camera_activity_hint);
        skipView = findViewById(R.id.tv_camera_activity_skip);
        nextButton = findViewById(R.id.iv_camera_activity_next);
        reEntryButton = findViewById(R.id.iv_camera_activity_re_entry);
        featureView = findViewById(R.id.face_detect_view_camera_activity);

        nextButton.setText(FunSDK.TS("next"));
        // Without a camera the screen closes before the callback and rotation are set on the
        // detect view.
        int cameraId = CameraUtils.getCameraId();
        if (cameraId == -1) {
            Toast.makeText(getApplicationContext(), FunSDK.TS("can_not_get_camera"), Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        int rotate = CameraUtils.getDisplayRotation(this);
        featureView.setFaceDetectCallbackCallback(this);
        featureView.setCameraRotation(rotate);
    }

    /**
     *  发送人脸录入请求到设备
     */
    public final void sendFaceImport(int stepIndex) {
        FaceImport faceImport = new FaceImport();
        faceImport.setName(personName);
        faceImport.setSex(personSex);
        // Age carries the birth year, not an age in years.
        faceImport.setAge(birthYear);
        faceImport.setPictureType("jpg");
        faceImport.setAction("add");
        faceImport.setViewType(viewTypes[stepIndex]);

        String sendJsonData = HandleConfigData.getSendData(
                "FaceImport",
                "0x00000002",
                faceImport);

        // Nothing is sent here. The caller has already cleared hasFace, so it is set again and
        // the same capture stays usable for next, skip or retake.
        if (sendJsonData == null) {
            Toast.makeText(this, FunSDK.TS("EE_ACCOUNT_PARMA_ABNORMAL"), Toast.LENGTH_SHORT).show();
            hasFace = true;
            return;
        }

        // 组装发送的字节流
        byte[] data = buildSendPayload(faceData, sendJsonData);
        LoadingDialog.show(FunSDK.TS("Waiting2"));
        FunSDK.DevCmdGeneral(allocHandle(), deviceSn, 3014, "FaceImport", 4096, 5000, data,
                -1,
                stepIndex);
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        switch (msg.what) {
            // Only this message code is handled; every other message returns 0 with no state
            // change.
            case 5131:
                LoadingDialog.dismiss();
                // On error stepIndex stays the same, so the next send repeats the same face side.
                if (msg.arg1 < 0) {
                    ErrorReporter.getInstance().handleError(msg.what, msg.arg1, msgContent.str, false);
                    hasFace = true;
                } else {
                    Toast.makeText(this, FunSDK.TS("Save_Success"), Toast.LENGTH_SHORT).show();
                    // The right side was the last step. Result 200 tells the caller that the whole
                    // sequence finished.
                    if (stepIndex == 2) {
                        setResult(200);
                        finish();
                    } else {
                        if (skipped) {
                            setResult(200);
                            finish();
                            return 0;
                        }
                        // Detection restarts before stepIndex advances, so the next side is
                        // captured from a fresh preview.
                        featureView.startFaceDetect();
                        featureView.restartPreview();
                        featureView.resetDetectView();
                        stepIndex++;

                        // The hint follows the new step, and on the last step the next button is
                        // relabelled Done.
                        if (stepIndex == 1) {
                            hintView.setText(FunSDK.TS("Please_enter_the_left_side_face"));
                        } else if (stepIndex == 2) {
                            hintView.setText(FunSDK.TS("Please_enter_the_right_side_face"));
                            nextButton.setText(FunSDK.TS("Done"));

                        }
                    }

                }
                break;
        }
        return 0;
    }

    @Override
    public void initData(Bundle bundle) {
        setContentView(R.layout.activity_camera);

        // Order matters: views are bound before listeners and toggleDetect use them. toggleDetect
        // starts detection because the view begins not detecting. Extras are read last, so a
        // missing device closes the screen only after detection has started.
        bindViews();
        bindClickListeners();
        toggleDetect();
        readIntentExtras();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
