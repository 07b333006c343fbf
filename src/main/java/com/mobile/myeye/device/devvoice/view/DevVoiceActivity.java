/*
 * Lets the user adjust a device's audio volume with a seek bar. Setup inflates the layout, looks
 * up the views, attaches click listeners, then creates a VolumePresenter and asks it to load the
 * volume. The presenter drives the screen back through setVolumeMax, setVolume, setVolumeText,
 * setVolumeEnabled and the loading methods. Seek bar changes and the save click are forwarded to
 * the presenter, and back finishes the activity.
 */
package com.mobile.myeye.device.devvoice.view;

import android.content.Context;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.taba.cctvpro.R;

import ui.dialog.LoadingDialog;
import app.player.DeviceControlView;
import app.player.PreviewCallback;
import devconfig.ConfigActivity;
import volume.VolumePresenter;

/**
 * 设备音量调节
 */
public class DevVoiceActivity extends ConfigActivity implements DeviceControlView {

    public SeekBar seekBar;
    public TextView progressText;
    public ImageView backButton;
    public TextView saveButton;
    public PreviewCallback presenter;

    @Override
    public void onViewClick(int viewID) {
        if (viewID == R.id.back_btn) {
            finish();
        } else if (viewID == R.id.tv_save) {
            // Saving goes through the presenter. validateInput always passes.
            presenter.saveVolume();
        }
    }

    @Override
    public void setVolume(int value) {
        seekBar.setProgress(value);
    }

    @Override
    public void setVolumeText(String value) {
        progressText.setText(value);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        setContentView(R.layout.activity_dev_voice_setting);
        // initView must run before initListeners, which uses the buttons it looks up. The
        // presenter is created last so the views exist when it calls back.
        initView();
        initListeners();
        initPresenter();
    }

    public final void initPresenter() {
        presenter = new VolumePresenter(this);
        presenter.loadVolume();
    }

    public final void initListeners() {
        this.backButton.setOnClickListener(this);
        this.saveButton.setOnClickListener(this);
    }

    public final void initView() {
        this.backButton = (ImageView) findViewById(R.id.back_btn);
        this.saveButton = (TextView) findViewById(R.id.tv_save);
        this.seekBar = (SeekBar) findViewById(R.id.seek_bar_audio);
        this.progressText = (TextView) findViewById(R.id.tv_progress_audio);
    }

    @Override
    public void setVolumeEnabled(boolean working) {
        // Disabling the seek bar blocks user changes while the presenter reports the device is not
        // ready.
        seekBar.setEnabled(working);
    }

    @Override
    public int validateInput() {
        return 0;
    }

    /**
     * Left empty: config results take no action on this screen.
     */
    @Override
    public void onConfigLoaded(String message, String result) {
    }

    @Override
    public void showLoading() {
        LoadingDialog.show(this);
    }

    @Override
    public void setLoadingCancelable(boolean cancelable) {
        LoadingDialog.setCancelable(cancelable);
    }

    @Override
    public void setVolumeMax(int count) {
        seekBar.setMax(count);
    }

    @Override
    public void setLoading(boolean flag, String message) {
        // true shows the dialog with the message; false dismisses it and ignores the message.
        if (flag) {
            LoadingDialog.showWithMessage(message);
        } else {
            LoadingDialog.dismiss();
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekbar, int progress, boolean fromUser) {
        // All three arguments pass to the presenter unchanged.
        presenter.onVolumeChanged(seekbar, progress, fromUser);
    }

    @Override
    public Context getContext() {
        return this;
    }
}
