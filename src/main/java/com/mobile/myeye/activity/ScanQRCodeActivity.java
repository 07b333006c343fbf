/*
 * Reads a QR code either live from the camera through ZXingView or from a picked image decoded
 * with ML Kit barcode scanning, and hands the text back to the calling activity. Both paths end in
 * onScanSuccess, which puts the text in the "core_result" extra with RESULT_OK and finishes;
 * RetrievePasswordByScanActivity reads that key for its request code 1. The camera follows the
 * activity lifecycle: it starts spotting in onStart, stops in onStop and is released in onDestroy.
 * Picking an image uses request code 0x10, and on Android 10 and below it first needs the storage
 * write permission.
 */
package com.mobile.myeye.activity;

import android.Manifest;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.lib.FunSDK;
import com.lib.MsgContent;
import com.mobile.myeye.qrcode.zxing.QRCodeView;
import com.mobile.myeye.qrcode.zxing.ZXingView;
import com.taba.cctvpro.R;
import com.ui.controls.ButtonCheck;
import com.ui.controls.XTitleBar;

import app.base.BaseActivity;
import app.base.PermissionActivity;
import app.dialog.MessageDialogs;

import java.io.IOException;
import java.util.List;

public class ScanQRCodeActivity extends PermissionActivity implements QRCodeView.QRCodeDelegate {


    public ZXingView scanView;
    public ButtonCheck flashButton;
    /**
     * Holds the subscription for an image decode so it can be disposed once its single result has
     * arrived.
     */
    public io.reactivex.disposables.Disposable decodeDisposable;
    public XTitleBar titleBar;

    @Override
    public void initData(Bundle savedInstanceState) {
        setContentView(R.layout.activity_scan_qrcode);
        initViews13();
        listenersEnabled = false;
    }

    public final void initViews13() {

        titleBar = findViewById(R.id.scan_qrcode_title);
        titleBar.setLeftClick(new XTitleBar.OnLeftClickListener() {
            @Override
            public void onLeftClick() {
                finish();
            }
        });

        titleBar.setRightTvClick(new XTitleBar.OnRightTextClickListener() {
            @Override
            public void onRightTextClick() {
                // Up to Android 10 the picker waits for the storage permission, and the grant
                // callback opens it; later versions open it directly.
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
                    requestPermission(FunSDK.TS("TR_No_Permission_WRITE_EXTERNAL_STORAGE"), Manifest.permission.WRITE_EXTERNAL_STORAGE);
                } else {
                    openImagePicker();
                }
            }
        });


        scanView = (ZXingView) this.findViewById(R.id.zxingview);
        scanView.setDelegate(this);
        scanView.setQRCodeTipText(FunSDK.TS("qr_scan_tips"));

        flashButton = (ButtonCheck) findViewById(R.id.capture_flash);
        flashButton.setOnButtonClick(new ButtonCheck.OnCheckListener() {
            @Override
            public boolean onButtonClick(ButtonCheck view, boolean isOn) {
                if (!isOn) {
                    scanView.openFlashlight();
                } else {
                    scanView.closeFlashlight();
                }
                return true;
            }
        });
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        return 0;
    }

    @Override
    public void onViewClick(int viewId) {

    }

    @Override
    public void onPermissionGranted(String permission) {
        if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission)) {
            openImagePicker();
        }
    }

    @Override
    public void onPermissionDialogClosed(boolean isAllGranted, String noGrantPermission) {

    }


    /**
     * Request code 0x10 is the one onActivityResult decodes. The flash button is reset to
     * unchecked whenever the picker opens.
     */
    public final void openImagePicker() {
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
        pick.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        pick.putExtra("oneshot", 0);
        pick.putExtra("configchange", 0);
        pick.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        startActivityForResult(pick, 0x10);
        flashButton.setChecked(false);
    }

    public final void vibrate() {
        Vibrator vibrator = (Vibrator) getSystemService(Service.VIBRATOR_SERVICE);
        vibrator.vibrate(200);
    }

    /**
     * Called by ZXingView for live scans and by the image path in onActivityResult, so both
     * sources return the same way.
     */
    @Override
    public void onScanSuccess(String result) {
        Log.i(BaseActivity.TAG, "result:" + result);

        Intent resultIntent = new Intent();
        resultIntent.putExtra("core_result", result);
        setResult(RESULT_OK, resultIntent);
        finish();
        vibrate();
        scanView.startSpot();
    }

    @Override
    public void onAmbientBrightnessChanged(boolean isDark) {
        // While it is dark the flash hint is added on its own line at most once. When it is light
        // again the tip is cut back to the text before the hint, so "Scan" becomes "Scan" plus a
        // newline and the hint, then "Scan" again.
        String tipText = scanView.getScanBoxView().getTipText();
        String ambientBrightnessTip = "\n" + FunSDK.TS("TR_Please_Open_Flash");

        if (isDark) {
            if (!tipText.contains(ambientBrightnessTip)) {
                scanView.getScanBoxView().setTipText(tipText + ambientBrightnessTip);
            }
        }else {
            if (tipText.contains(ambientBrightnessTip)) {
                tipText = tipText.substring(0, tipText.indexOf(ambientBrightnessTip));
                scanView.getScanBoxView().setTipText(tipText);
            }
        }


    }

    @Override
    public void onOpenCameraError() {
        // Without a camera the screen cannot scan live, so confirming this dialog closes it.
        MessageDialogs.showConfirmDialog(this, FunSDK.TS("camera_error"), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 0x10) {
            if (resultCode == RESULT_OK) {
                // No subscribeOn is set, so decodeQrFromImage starts on the thread that
                // subscribes, here the main thread. ML Kit processes the image asynchronously, and
                // observeOn delivers the bundle on the main thread.
                decodeDisposable = io.reactivex.Observable.<Bundle>create(emitter -> decodeQrFromImage(data, emitter))
                        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                        .subscribe(new io.reactivex.functions.Consumer<Bundle>() {
                            @Override
                            public void accept(Bundle bundle) throws Exception {
                                // Disposed on the first bundle, which is the only one
                                // decodeQrFromImage emits.
                                if(decodeDisposable != null){
                                    decodeDisposable.dispose();
                                    decodeDisposable = null;
                                }
                                // When no code was found the bundle has no "content", so a scan
                                // failure is shown and the screen stays open.
                                if (!bundle.getBoolean("detect_result")) {
                                    Toast.makeText(ScanQRCodeActivity.this, FunSDK.TS("Scan_failed"), Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                onScanSuccess(bundle.getString("content"));
                            }
                        });
            } else {
                // A cancelled picker also counts as a failed scan.
                Toast.makeText(this,FunSDK.TS("Scan_failed") , Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Only the first detected code is used. Both the success and the failure path emit one bundle
     * and complete. An IOException while loading the image emits a failure bundle.
     */
    private void decodeQrFromImage(Intent data, io.reactivex.ObservableEmitter emitter) throws Exception {
        try {
            // Reading the picked URI can throw IOException, which the catch below turns into a
            // failed detection.
            com.google.mlkit.vision.common.InputImage image = com.google.mlkit.vision.common.InputImage.fromFilePath(ScanQRCodeActivity.this, data.getData());
            com.google.mlkit.vision.barcode.BarcodeScanning.getClient().process(image).addOnSuccessListener(new com.google.android.gms.tasks.OnSuccessListener<List<com.google.mlkit.vision.barcode.common.Barcode>>() {
                @Override
                public void onSuccess(List<com.google.mlkit.vision.barcode.common.Barcode> qrResults) {
                    Bundle bundle = new Bundle();
                    if (qrResults == null || qrResults.isEmpty()) {
                        bundle.putBoolean("detect_result", false);
                    } else {
                        bundle.putString("content", qrResults.get(0).getRawValue());
                        bundle.putBoolean("detect_result", true);
                    }
                    emitter.onNext(bundle);
                    emitter.onComplete();
                }
            }).addOnFailureListener(new com.google.android.gms.tasks.OnFailureListener() {
                @Override
                public void onFailure(Exception ex) {
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("detect_result", false);
                    emitter.onNext(bundle);
                    emitter.onComplete();
                }
            });

        } catch (IOException e) {
            e.printStackTrace();
            Bundle bundle = new Bundle();
            bundle.putBoolean("detect_result", false);
            emitter.onNext(bundle);
            emitter.onComplete();
        }
    }

    @Override
    public void onDestroy() {
        // Releases the scan view before the base class teardown.
        scanView.destroy();
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Camera and spotting restart on each onStart, so returning from the image picker resumes
        // live scanning.
        scanView.startCamera();
        scanView.startSpotAndShowRect();
    }

    @Override
    public void onStop() {
        scanView.stopCamera();
        super.onStop();
    }
}
