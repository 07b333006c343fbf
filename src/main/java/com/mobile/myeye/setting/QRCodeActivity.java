/*
 * Shows the code string from the intent as a 600-pixel QR code and closes on a tap. The text is
 * encoded through AppUtils.createQrCode with a UTF-8 character set hint. A PhotoViewAttacher wraps
 * the image, and its view tap listener closes the screen. Clicks on the root layout and the image
 * do the same. No SDK requests are made.
 */
package com.mobile.myeye.setting;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import app.base.BaseActivity;
import app.util.AppUtils;
import com.lib.MsgContent;
import com.taba.cctvpro.R;

import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;

import java.util.Hashtable;

import uk.co.senab.photoview.PhotoViewAttacher;

public class QRCodeActivity extends BaseActivity {

    public RelativeLayout rootLayout;

    public ImageView qrImageView;

    public PhotoViewAttacher photoAttacher;

    @Override
    public void initData(Bundle bundle) {
        setContentView(R.layout.activity_qrcode);
        rootLayout = (RelativeLayout) findViewById(R.id.layoutRoot);
        qrImageView = (ImageView) findViewById(R.id.iv_qrcode);

        photoAttacher = new PhotoViewAttacher(qrImageView);

        String code = getIntent().getStringExtra("code");

        // A blank or missing code closes the screen before anything is drawn.
        if (AppUtils.isBlank(code)) {
            finish();
            return;
        }

        // The character set hint makes non-ASCII text in the code encode as UTF-8.
        Hashtable<EncodeHintType, String> hashtable = new Hashtable<EncodeHintType, String>();
        hashtable.put(EncodeHintType.CHARACTER_SET, "utf-8");

        // If encoding fails, the error is only printed, and the screen stays open without an
        // image.
        try {
            qrImageView.setImageBitmap(AppUtils.createQrCode(code, 600, hashtable));
        } catch (WriterException e) {
            e.printStackTrace();
        }

        initListeners();

        //generate code
        generateQrCode();
    }

    public final void initListeners() {
        rootLayout.setOnClickListener(this);
        qrImageView.setOnClickListener(this);
        // Taps on the image reach the attacher, so this listener closes the screen as well.
        photoAttacher.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
            @Override
            public void onViewTap(View view, float v, float v1) {
                finish();
            }
        });
    }

    /**
     * Reads the code extra again and draws the same 600-pixel bitmap, replacing the one set in
     * initData.
     */
    public final void generateQrCode() {
        String code = getIntent().getStringExtra("code");

        if (AppUtils.isBlank(code)) {
            finish();
        }

        Hashtable<EncodeHintType, String> hashtable = new Hashtable<EncodeHintType, String>();
        hashtable.put(EncodeHintType.CHARACTER_SET, "utf-8");

        try {
            qrImageView.setImageBitmap(AppUtils.createQrCode(code, 600, hashtable));
        } catch (WriterException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int OnFunSDKResult(Message message, MsgContent msgContent) {
        // This screen sends no SDK requests, so each result is ignored and 0 is returned.
        return 0;
    }

    @Override
    public void onViewClick(int viewId) {
        switch (viewId) {
            case R.id.layoutRoot:
            case R.id.iv_qrcode:
                finish();
                break;
        }
    }
}
