/*
 * Shows a menu screen with three items that open the encode, record and image configuration
 * screens. initData inflates the layout, collects the three items, attaches click handling and
 * then builds a SystemConfigPresenter with this activity as its view. The AlarmSettingsView
 * methods below let that presenter show or hide the encode and image items and control the loading
 * dialog. onDestroy releases the presenter before the base class teardown.
 */
package com.mobile.myeye.device.videomanagement.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import alarm.view.AlarmResultCallback;
import alarm.view.AlarmSettingsView;
import app.base.BaseActivity;
import app.devconfig.SystemConfigPresenter;
import app.util.AppUtils;

import com.lib.FunSDK;
import com.lib.MsgContent;
import com.mobile.myeye.device.encodeconfigure.view.EncodeConfigureActivity;
import com.mobile.myeye.device.imageconfigure.view.ImageConfigureActivity;
import com.mobile.myeye.device.recordconfigure.view.RecordConfigureActivity;
import com.taba.cctvpro.R;
import com.ui.controls.ListSelectItem;
import ui.dialog.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

// 视频管理
public class VideoManagementActivity extends BaseActivity implements AlarmSettingsView {
    public ImageView vm_back_btn;// 返回按钮
    public ListSelectItem vm_encode_set;// 编码参数
    public ListSelectItem vm_shoot_config;// 录像配置
    public ListSelectItem vm_image_config;// 图片配置

    /**
     * Holds the three items so that setListeners can attach the same handler to each of them in
     * one loop.
     */
    public List<ListSelectItem> listSelectItemList;

    public AlarmResultCallback presenter;

    @Override
    public void initData(Bundle bundle) {
        setContentView(R.layout.activity_video_management);

        initViews();
        setListeners();
        initPresenter();
    }


    public final void initViews() {
        listSelectItemList = new ArrayList<>();
        vm_back_btn = findViewById(R.id.iv_back_btn);
        vm_encode_set = findViewById(R.id.lsi_encode);
        vm_shoot_config = findViewById(R.id.lsi_record);
        vm_image_config = findViewById(R.id.lsi_image);

        listSelectItemList.add(vm_encode_set);
        listSelectItemList.add(vm_shoot_config);
        listSelectItemList.add(vm_image_config);
    }

    public final void setListeners() {
        vm_back_btn.setOnClickListener(this);

        for (int i = 0; i < listSelectItemList.size(); i++) {
            listSelectItemList.get(i).setOnClickListener(this);
        }
    }

    public final void initPresenter() {
        // The presenter is built after initViews, because its visibility callbacks touch
        // vm_encode_set and vm_image_config.
        presenter = new SystemConfigPresenter(this);
        // Called once, right after the presenter is built.
        presenter.onAlarmConfigLoaded();
    }

    @Override
    public void onViewClick(int viewId) {
        switch (viewId) {
            case R.id.iv_back_btn:
                finish();
                break;
            case R.id.lsi_encode:
                // When AppUtils.isFastClick() returns true, the tap is dropped and no screen
                // opens. The same guard is applied to each of the three items.
                if (AppUtils.isFastClick())
                    break;
                startActivity(new Intent(this, EncodeConfigureActivity.class));
                break;
            case R.id.lsi_record:
                if (AppUtils.isFastClick())
                    break;
                startActivity(new Intent(this, RecordConfigureActivity.class));
                break;
            case R.id.lsi_image:
                if (AppUtils.isFastClick())
                    break;
                startActivity(new Intent(this, ImageConfigureActivity.class));
                break;
            default:
                break;
        }

    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        // Returns 0 without reading the message.
        return 0;
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public void setLoadingCancelable(boolean enabled) {
        LoadingDialog.setCancelable(enabled);
    }

    @Override
    public void setEncodeConfigVisible(boolean enabled) {
        // The flag shows or hides the encode item.
        vm_encode_set.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setLoadingVisible(boolean enabled) {
        // True shows the dialog with the "LOADING" text from FunSDK.TS, and false dismisses it.
        if (enabled) {
            LoadingDialog.showMessage(FunSDK.TS("LOADING"));
        } else {
            LoadingDialog.dismiss(true);
        }
    }

    @Override
    public void setImageConfigVisible(boolean enabled) {
        // The flag shows or hides the image item.
        vm_image_config.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    @Override
    public void showLoading() {
        // Shows the dialog with no message text, unlike setLoadingVisible(true).
        LoadingDialog.show(VideoManagementActivity.this);

    }

    @Override
    public void onDestroy() {
        // The presenter is released before super.onDestroy, while the activity is still intact.
        presenter.release();
        super.onDestroy();
    }

}
