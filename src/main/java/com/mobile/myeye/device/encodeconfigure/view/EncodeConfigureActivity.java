/*
 * Edits a device's video encoding for the main and sub streams: definition, resolution, frame
 * rate, audio and video toggles, and an H264 option. The activity is a thin view for
 * EncodePresenter. The presenter fills spinners, adds or removes configs, loads configs and shows
 * or hides the layouts. The activity forwards config results, sub-stream checkbox clicks, and
 * spinner touch and selection events to it. initView must run before initPresenter, since the
 * presenter's callbacks touch the layouts that initView looks up. On save, validateInput has the
 * presenter copy the inputs into the configs.
 */
package com.mobile.myeye.device.encodeconfigure.view;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.lib.FunSDK;
import com.lib.MsgContent;
import com.mobile.myeye.MyEyeApplication;
import com.taba.cctvpro.R;

import ui.dialog.LoadingDialog;
import encode.preview.EncodePresenter;
import app.playback.ui.PlaybackView;
import devconfig.ConfigActivity;
import devconfig.ConfigParam;

/*
 * 编码配置
 */
public class EncodeConfigureActivity extends ConfigActivity implements PlaybackView {
    public LinearLayout mainEncodeLayout;
    public LinearLayout subEncodeLayout;
    public RelativeLayout h264Layout;
    public TextView notSupportText;

    public EncodePresenter presenter;

    @Override
    public void onViewClick(int viewID) {
        // Only the sub-stream voice and video checkboxes go to the presenter; every other id falls
        // through to the base class handling.
        switch (viewID) {
            case R.id.ck_sub_voice:
                presenter.onSubAudioClick();
                break;
            case R.id.ck_sub_video:
                presenter.onSubVideoClick();
                break;
            default:
                super.onViewClick(viewID);
                break;
        }
    }

    @Override
    public void fillSpinner(int id, String[] names, int[] values) {
        // The names and values arrays are paired by index, so they should have equal length.
        setSpinnerItems(id, names, values);
    }

    @Override
    public void onRemoveConfig(ConfigParam param) {
        removeConfig(param);
    }

    @Override
    public void setH264Visible(boolean working) {
        h264Layout.setVisibility(working ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setSubEncodeVisible(boolean working) {
        subEncodeLayout.setVisibility(working ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onAddConfig(ConfigParam param) {
        addConfig(param);
    }

    @Override
    public int OnFunSDKResult(Message message, MsgContent ex) {
        return super.OnFunSDKResult(message, ex);
    }

    @Override
    public void onAddGetConfig(ConfigParam param) {
        addGetConfig(param);
    }

    @Override
    public void loadConfigs(boolean withLoading) {
        // withLoading decides whether the base class shows a loading dialog while the configs are
        // requested.
        requestConfigsWithLoading(withLoading);
    }

    @Override
    public int validateInput() {
        presenter.copyInputsToConfig();
        return 0;
    }

    @Override
    public void onConfigLoaded(String message, String result) {
        presenter.onConfigLoaded(message, result);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        setContentView(R.layout.activity_encode_configure);
        initView();
        initListeners();
        initPresenter();
    }

    public final void initPresenter() {
        presenter = new EncodePresenter(this);
        // The presenter loads the video format and requests system info before setupSpinners
        // attaches it as a listener.
        presenter.loadVideoFormat();
        presenter.requestSystemInfo();
        setupSpinners();
        // Registers this activity with the application object.
        MyEyeApplication.getInstance().registerActivity(this);
    }

    @Override
    public int getViewValue(int id) {
        return getIntValue(id);
    }

    public final void initListeners() {
    }

    public final void initView() {
        setConfigTitle("Configure_Encoding");
        String[] levels = new String[]{FunSDK.TS("Bad"), FunSDK.TS("Poor"), FunSDK.TS("General"), FunSDK.TS("Good"),
                FunSDK.TS("Better"), FunSDK.TS("Best")};
        // Spinner values run from 1 for "Bad" to 6 for "Best". The main and sub definition
        // spinners share the same lists.
        int[] values = new int[]{1, 2, 3, 4, 5, 6};
        setSpinnerItems(R.id.sp_main_definition, levels, values);
        setSpinnerItems(R.id.sp_sub_definition, levels, values);

        // The H264, main and sub layouts start hidden. The presenter shows them through
        // setH264Visible, setMainEncodeVisible and setSubEncodeVisible.
        h264Layout = (RelativeLayout) findViewById(R.id.h264);
        h264Layout.setVisibility(View.GONE);
        mainEncodeLayout = (LinearLayout) findViewById(R.id.ll_dev_encode_main);
        mainEncodeLayout.setVisibility(View.GONE);
        subEncodeLayout = (LinearLayout) findViewById(R.id.ll_dev_encode_sub);
        subEncodeLayout.setVisibility(View.GONE);
        notSupportText = (TextView) findViewById(R.id.TxtNotSupport);

        bindCheckBox(R.id.ck_h264);
        bindCheckBox(R.id.ck_main_voice);
        bindCheckBox(R.id.ck_sub_voice);
        bindCheckBox(R.id.ck_sub_video);
    }

    public final void setupSpinners() {
        int[] options = new int[]{R.id.sp_main_resolution, R.id.sp_main_frame, R.id.sp_sub_resolution,
                R.id.sp_sub_frame};
        // The bound 4 matches the length of options, so adding a spinner means changing both.
        for (int i = 0; i < 4; i++) {
            Spinner spinner = (Spinner) findViewById(options[i]);
            // The presenter must implement both the touch and the item-selected listener
            // interfaces for these calls.
            spinner.setOnTouchListener(presenter);
            // the sub stream frame spinner only gets the touch listener
            if (i < 3) {
                spinner.setOnItemSelectedListener(presenter);
            }
        }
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
    public void setViewValue(int id, int value) {
        // Sets the int value of the view with this id.
        setIntValue(id, value);
    }

    @Override
    public void setNotSupportedVisible(boolean visible) {
        notSupportText.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setMainEncodeVisible(boolean visible) {
        mainEncodeLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setLoadingVisible(boolean visible) {
        if (visible) {
            // The message is fixed to the translation for key "Loading_Cfg2".
            LoadingDialog.showWithMessage(FunSDK.TS("Loading_Cfg2"));
        } else {
            LoadingDialog.dismiss();
        }
    }

    @Override
    public Context getContext() {
        return this;
    }
}
