/*
 * Shows the app's about screen: a version label, the image and video save paths, and links that
 * open the privacy policy and service agreement in a web dialog. initData runs setup in a fixed
 * order: inflate the layout, look up views, attach listeners, then fill in data. The later steps
 * use the view fields that the earlier ones assign. The activity also passes itself to its
 * presenter as the ContextHolder.
 */
package com.mobile.myeye.mainpage.personalcenter.about.view;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lib.FunSDK;
import com.lib.MsgContent;
import com.lib.bean.ParseVersionUtils;
import com.mobile.myeye.dialog.WebViewDlg;
import com.taba.cctvpro.R;
import com.ui.controls.ListSelectItem;
import com.ui.controls.XTitleBar;

import app.AppHolder;
import app.ContextHolder;
import app.base.BaseActivity;
import app.util.NetworkUtils;
import app.util.PrivacyUtils;

import presenter.AboutPresenterImpl;

/**
 * 关于页面
 */
public class PersonalAboutActivity extends BaseActivity implements ContextHolder {

    public TextView versionText;
    public AppHolder presenter;
    public ImageView logoImage;
    public ListSelectItem imagePathItem;
    public ListSelectItem videoPathItem;
    public XTitleBar titleBar;

    private void exitPage() {
        finish();
    }

    @Override
    public void onViewClick(int viewId) {
        // Only these two ids are acted on here, and any other id passed in falls through with no
        // effect.
        if (viewId == R.id.privacy_policy) {
            showAgreement(PrivacyUtils.getPrivacyUrl(this),
                    FunSDK.TS("TR_Privacy_Policy"));
        } else if (viewId == R.id.user_agreement) {
            showAgreement(PrivacyUtils.getProtocolUrl(this),
                    FunSDK.TS("TR_Service_Agreement"));
        }
    }

    public final void loadData() {
        // The presenter is created here, so the save paths below can only be read after this line.
        presenter = new AboutPresenterImpl(this);
        // Version name 2.1.0 with version code 45 gives the label "V2.1.0(45)".
        String appVersion = "V" + ParseVersionUtils.getVersion(this) + "(" + ParseVersionUtils.getVersionCode(this) + ")";
        versionText.setText(appVersion);
        imagePathItem.setRightText(presenter.getApp().getImgSavePath());
        videoPathItem.setRightText(presenter.getApp().getVideoSavePath());
    }

    public final void bindListeners() {
        logoImage.setOnClickListener(this);
        imagePathItem.setOnClickListener(this);
        videoPathItem.setOnClickListener(this);
        titleBar.setLeftClick(this::exitPage);
    }


    public final void initViews() {
        listenersEnabled = false;
        logoImage = findViewById(R.id.xm_logo);

        //存储路径
        imagePathItem = findViewById(R.id.img_path);
        videoPathItem = findViewById(R.id.video_path);
        versionText = findViewById(R.id.version);
        titleBar = findViewById(R.id.about_app_title);
        findViewById(R.id.privacy_policy).setOnClickListener(this);
        findViewById(R.id.user_agreement).setOnClickListener(this);

    }

    public final void showAgreement(String url, String title) {
        // With no network a toast is shown and the method returns before any dialog is created.
        if (NetworkUtils.getNetworkType(PersonalAboutActivity.this) == NetworkUtils.TYPE_NONE) {
            Toast.makeText(PersonalAboutActivity.this, FunSDK.TS("network_disabled"), Toast.LENGTH_SHORT).show();
            return;
        }
        WebViewDlg dialog = new WebViewDlg(url, title);
        dialog.show(getSupportFragmentManager(), "WebViewDlg");
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        setContentView(R.layout.activity_about_app);
        initViews();
        bindListeners();
        loadData();
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        return 0;
    }

    /**
     * Returns this activity, so the presenter built in loadData can reach an Activity through the
     * ContextHolder it was given.
     */
    @Override
    public Activity getContext() {
        return this;
    }


}
