/*
 * Edits a device's image setting, here a flip (reversal) checkbox, through an ImagePresenterImpl
 * held as a ChannelCallback. Setup builds the views, creates the presenter, lets it initConfig,
 * then requests configs. Results reach onConfigLoaded and pass to the presenter, which decides
 * whether the reversal row or the not-supported text is shown. On save, validateInput makes the
 * presenter copy the control values into the config.
 */
package com.mobile.myeye.device.imageconfigure.view;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taba.cctvpro.R;

import app.ui.callback.ChannelCallback;
import app.ui.callback.ChannelView;
import devconfig.ConfigActivity;
import devconfig.ConfigParam;
import image.ImagePresenterImpl;

/**
 * 图像配置
 */
public class ImageConfigureActivity extends ConfigActivity implements ChannelView {
    
    public RelativeLayout reversalLayout;
    public TextView notSupportText;

    public ChannelCallback presenter;

    @Override
    public void setReversalVisible(boolean visible) {
        // Shows or hides the reversal (flip) row.
        reversalLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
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
        setContentView(R.layout.activity_image_configure);
        initView();
        initListeners();
        initPresenter();
    }

    public final void initPresenter() {
        presenter = new ImagePresenterImpl(this);
        // initConfig runs before requestConfigs.
        presenter.initConfig();
        requestConfigs();
    }

    public final void initListeners() {
    }

    public final void initView() {
        setConfigTitle("Configure_Image");
        bindCheckBox(R.id.iv_dev_image_filp);
        // The checkbox click lands in onClick, which only hands it to the base class.
        findViewById(R.id.iv_dev_image_filp).setOnClickListener(this);

        reversalLayout = (RelativeLayout) findViewById(R.id.relative_reversal);
        // The reversal row starts hidden until the presenter calls setReversalVisible(true).
        reversalLayout.setVisibility(View.GONE);
        notSupportText = (TextView) findViewById(R.id.TxtNotSupport);
    }

    @Override
    public void setViewValue(int id, int value) {
        // Sets the int value of the view with this id.
        setIntValue(id, value);
    }

    @Override
    public void onAddConfig(ConfigParam param) {
        addConfig(param);
    }

    @Override
    public void setEmptyVisible(boolean visible) {
        // Shows the not-supported text when the presenter finds nothing to configure.
        notSupportText.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
    }

    @Override
    public int getViewValue(int id) {
        return getIntValue(id);
    }

}
