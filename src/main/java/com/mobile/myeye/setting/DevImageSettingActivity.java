/*
 * Loads the device's Camera.Param config, shows its picture flip value on a bound toggle and
 * writes it back on save. The flip row stays hidden until the config parses with result 100; on
 * any other result, a not-supported text is shown instead. validateInput stores the toggle's
 * value. When that value differs from the loaded one kept in lastFlip, it also inverts the mirror
 * setting.
 */
package com.mobile.myeye.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.mobile.myeye.entity.ImageConfig;
import com.taba.cctvpro.R;
import devconfig.ConfigActivity;
import devconfig.ConfigParam;

public class DevImageSettingActivity extends ConfigActivity {
	public static String configName = "Camera.Param";
	public RelativeLayout reversalLayout;
	/**
	 * Flip value as loaded from the device. validateInput compares against it to detect a change.
	 */
	public int lastFlip;
	public ImageConfig imageConfig;
	public ConfigParam configWrapper;


	@Override
	public void initData(Bundle savedInstanceState) {
		setContentView(R.layout.activity_dev_image_setting);
		setConfigTitle("Configure_Image");

		imageConfig = new ImageConfig(configName);
		configWrapper = new ConfigParam<>(configName, imageConfig);
		addConfig(configWrapper);

		bindCheckBox(R.id.iv_dev_image_filp);

		findViewById(R.id.iv_dev_video_setting_back_btn).setOnClickListener(this);
		findViewById(R.id.iv_dev_video_setting_save_btn).setOnClickListener(this);

		findViewById(R.id.iv_dev_image_filp).setOnClickListener(this);

		reversalLayout = (RelativeLayout) findViewById(R.id.relative_reversal);
		reversalLayout.setVisibility(View.GONE);

		requestConfigs();
	}


	@Override
	public void onClick(View v) {
		super.onClick(v);
		// super handles the click first, then the back button closes the screen.
		if (v.getId() == R.id.iv_dev_video_setting_back_btn) {
			finish();
		}
	}

	@Override
	public void onConfigLoaded(String config, String jsonName) {
		if (jsonName.equals(configName)) {
			System.out.println(" updateUI-->" + imageConfig.onParse(config));
			if (imageConfig.onParse(config) == 100) {
				reversalLayout.setVisibility(View.VISIBLE);
				setIntValue(R.id.iv_dev_image_filp, imageConfig.getPictureFlip());
				lastFlip = imageConfig.getPictureFlip();
			} else {
				findViewById(R.id.TxtNotSupport).setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public int validateInput() {
		imageConfig.setPictureFlip(getIntValue(R.id.iv_dev_image_filp));
		// a changed flip also toggles the mirror setting
		if (imageConfig.getPictureFlip() != lastFlip) {
			// Mirror is toggled only when flip changed. For example, loaded flip 0 and mirror 0,
			// saved with flip 1, gives mirror 1. A mirror of 0 becomes 1, and any nonzero mirror
			// becomes 0.
			imageConfig.setPicureMirror(imageConfig.getPicureMirror() == 0 ? 1 : 0);
		}
		return 0;
	}
}
