/*
 * Builds the device advanced-settings menu. initData inflates the layout, collects four list rows,
 * registers click handling, then creates the presenter and calls load. The presenter answers
 * through the AdvancedSettingView callbacks, which show or hide rows and drive the shared
 * LoadingDialog. The back arrow closes the screen, and each row opens its storage, voice,
 * wired-network or peripherals screen behind a fast-click check.
 */
package com.mobile.myeye.device.advancedsetting.view;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import com.lib.MsgContent;
import com.mobile.myeye.device.devstorage.view.DevStorageActivity;
import com.mobile.myeye.device.devvoice.view.DevVoiceActivity;
import com.mobile.myeye.device.peripheralsmanagement.view.PeripheralsManagementActivity;
import com.mobile.myeye.device.wirednet.view.WiredNetActivity;
import com.taba.cctvpro.R;
import com.ui.controls.ListSelectItem;

import app.base.BaseActivity;
import settingcontract.AdvancedSettingPresenter;
import settingpresenter.AdvancedSettingPresenterImpl;
import settingcontract.AdvancedSettingView;
import ui.dialog.LoadingDialog;
import app.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class AdvancedSettingActivity extends BaseActivity implements AdvancedSettingView {

    public List<ListSelectItem> items;
    public ListSelectItem storageItem;
    public ListSelectItem voiceItem;
    public ListSelectItem netItem;
    public ListSelectItem peripheralItem;
    public ImageView backButton;
    public AdvancedSettingPresenter presenter;

    /**
     * Ignores every SDK result and always returns 0.
     */
    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        return 0;
    }

    /**
     * Puts the four rows into items in display order so bindClickListeners can loop over them. The
     * voice row starts hidden and appears only after setVoiceVisible(true).
     */
    public final void initViews() {
        items = new ArrayList<>();
        backButton = findViewById(R.id.iv_back_btn);
        storageItem = findViewById(R.id.lsi_storage);
        items.add(storageItem);
        voiceItem = findViewById(R.id.lsi_voice);
        items.add(voiceItem);
        netItem = findViewById(R.id.lsi_net);
        items.add(netItem);
        peripheralItem = findViewById(R.id.lsi_peripheral);
        items.add(peripheralItem);
        voiceItem.setVisibility(View.GONE);
    }

    /**
     * Must run after initViews, because it reads backButton and items. This activity is the
     * listener for all five views, and onViewClick below dispatches on their ids.
     */
    public final void bindClickListeners() {
        backButton.setOnClickListener(this);
        for (int i = 0; i < items.size(); i++) {
            ListSelectItem lsi = items.get(i);
            lsi.setOnClickListener(this);
        }
    }

    public final void initPresenter() {
        presenter = new AdvancedSettingPresenterImpl(this);
        presenter.load();
    }

    /**
     * The order matters. The layout must be set before initViews looks up views, and initPresenter
     * runs last because the presenter's callbacks dereference the row fields.
     */
    @Override
    public void initData(Bundle arg0) {
        setContentView(R.layout.activity_advanced_setting);
        initViews();
        bindClickListeners();
        initPresenter();
    }

    @Override
    public void onViewClick(int id) {
        switch (id) {
            case R.id.iv_back_btn:
                this.finish();
                break;
            case R.id.lsi_storage:
                // When AppUtils.isFastClick() reports true, the tap is dropped and no screen is
                // started, so a quick double tap opens at most one copy.
                if (AppUtils.isFastClick()) {
                    break;
                }
                startActivity(new Intent(this, DevStorageActivity.class));
                break;
            case R.id.lsi_voice:
                if (AppUtils.isFastClick()) {
                    break;
                }
                startActivity(new Intent(this, DevVoiceActivity.class));
                break;
            case R.id.lsi_net:
                if (AppUtils.isFastClick()) {
                    break;
                }
                startActivity(new Intent(this, WiredNetActivity.class));
                break;
            case R.id.lsi_peripheral:
                if (AppUtils.isFastClick()) {
                    break;
                }
                startActivity(new Intent(this, PeripheralsManagementActivity.class));
                break;
            default:
                break;
        }
    }

    @Override
    public void setVoiceVisible(boolean isVisible) {
        voiceItem.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setNetVisible(boolean isVisible) {
        netItem.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setPeripheralVisible(boolean isVisible) {
        peripheralItem.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void showBusy() {
        LoadingDialog.show(this);
    }

    @Override
    public void setBusyVisible(boolean isVisible) {
        LoadingDialog.setVisible(isVisible);
    }

    /**
     * On success the loading dialog switches to showing the message. On failure it is dismissed
     * and the message is never displayed.
     */
    @Override
    public void showResult(boolean isSuccess, String message) {
        if (isSuccess) {
            LoadingDialog.showMessage(message);
        } else {
            LoadingDialog.dismiss();
        }
    }
}
