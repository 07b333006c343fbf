/*
 * Hosts two download pages in a ViewPager: a file-list page and a by-date page. Two buttons switch
 * between the pages, and their highlight follows the selected page. A BroadcastReceiver registered
 * in initData and unregistered in onDestroy receives download status intents and forwards each one
 * to the page chosen by its download_type. The ConfigActivity hooks are left empty and the save
 * button is hidden, so no device config is edited here.
 */
package com.mobile.myeye.setting;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import app.adapters.FragmentPageAdapter;
import com.lib.FunSDK;
import com.mobile.myeye.fragment.BaseFragment;
import com.mobile.myeye.fragment.DownloadByDateFragment;
import com.mobile.myeye.fragment.DownloadByFileListFragment;
import com.mobile.myeye.fragment.DownloadFragment;
import com.taba.cctvpro.R;
import devconfig.ConfigActivity;
import util.DensityUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 下载：按文件列表、按时间
 *
 */
public class DevDownloadActivity extends ConfigActivity {
	public TextView saveButtonView;
	public Button snButton;
	public Button ipButton;
	/**
	 * Page 0 is fileListFragment and page 1 is dateFragment. initFragments sets this order, and
	 * the button handlers rely on it.
	 */
	public ViewPager viewPager;
	public DownloadByFileListFragment fileListFragment;
	public DownloadByDateFragment dateFragment;

	/**
	 * Kept so that onDestroy can unregister it. The null check in initData prevents a second
	 * registration.
	 */
	public BroadcastReceiver downloadReceiver;

	@Override
	public void initData(Bundle savedInstanceState) {
		setContentView(R.layout.activity_dev_download);
		bindViews();
		bindListeners();
		initFragments();
		if (downloadReceiver == null) {
			downloadReceiver = new DownloadStatusReceiver();
			IntentFilter filter = new IntentFilter();
			filter.addAction("com.mobile.myeye.file_download.xmeye");
			// Registered through DensityUtil, but unregistered directly in onDestroy, which also
			// clears the field.
			DensityUtil.registerReceiver(this, downloadReceiver, filter);
		}
	}

	@Override
	public void onViewClick(int viewId) {
		// super runs first, so ConfigActivity's own click handling still applies.
		super.onViewClick(viewId);
		if (viewId == R.id.ip_btn) {
			// ip_btn opens page 1 (by date), and sn_btn opens page 0 (file list).
			viewPager.setCurrentItem(1);
		} else if (viewId == R.id.sn_btn) {
			viewPager.setCurrentItem(0);
		}
	}

	public final void initFragments() {
		fileListFragment = new DownloadByFileListFragment();
		dateFragment = new DownloadByDateFragment();
		List<BaseFragment> fragmentList = new ArrayList<>();
		fragmentList.add(fileListFragment);
		fragmentList.add(dateFragment);
		// The list order sets the page indices. Changing it also means changing onViewClick and
		// onPageSelected.
		FragmentPageAdapter adapter = new FragmentPageAdapter(getSupportFragmentManager(), fragmentList);
		viewPager.setAdapter(adapter);
	}

	public final void bindListeners() {
		snButton.setOnClickListener(this);
		ipButton.setOnClickListener(this);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int idx, float arg1, int arg2) {

			}

			@Override
			public void onPageSelected(int idx) {
				// Selecting a page by swipe or by setCurrentItem from a button updates the
				// highlight, so the buttons stay in step either way.
				selectTab(idx == 0);
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
	}

	/**
	 * true highlights snButton (file list) and dims ipButton; false does the reverse.
	 */
	public final void selectTab(boolean sendId) {
		if (sendId) {
			ipButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_ip_serial_unselected));
			snButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_ip_serial_selected));
		} else {
			snButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_ip_serial_unselected));
			ipButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_ip_serial_selected));
		}
	}

	@Override
	public int validateInput() {
		return 0;
	}

	@Override
	public void onConfigLoaded(String config, String jsonName) {

	}


	public final void bindViews() {
		saveButtonView = (TextView) findViewById(R.id.iv_dev_video_setting_save_btn);
		snButton = (Button) findViewById(R.id.sn_btn);
		ipButton = (Button) findViewById(R.id.ip_btn);
		viewPager = (ViewPager) findViewById(R.id.vp_add_device);
		setConfigTitle("Download");
		saveButtonView.setVisibility(View.GONE);
		snButton.setText(FunSDK.TS("fileListButtonTitle"));
		ipButton.setText(FunSDK.TS("timeListButtonTitle"));
	}


	/**
	 * Routes each download broadcast to a page. A download_type of -1 goes to dateFragment, and
	 * any value of 0 or more goes to fileListFragment. A missing extra (default -2) or any lower
	 * value is ignored. string_sign is passed on unchanged.
	 */
	public class DownloadStatusReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			int downloadType = intent.getIntExtra("download_type", -2);
			String sign = intent.getStringExtra("string_sign");
			if (downloadType > -2) {
				DownloadFragment cFragment;
				if (downloadType == -1) {
					cFragment = dateFragment;
				} else {
					cFragment = fileListFragment;
				}

				// A missing status defaults to 0 and is handled as a finished download. Status 1
				// reports an error, 2 reports progress with download_file and download_position, 3
				// passes download_name to onFileRangeSelected, and 4 reports progress with
				// position -1. Other values are ignored.
				int status = intent.getIntExtra("download_status", 0);
				switch (status) {
					case 0: {
						cFragment.onFileDownloaded(sign);
					}
					break;
					case 1: {
						System.out.println("download---->" + intent.getIntExtra("download_status", 0));
						cFragment.onDownloadError(sign);
					}
					break;
					case 2: {
						cFragment.onDownloadProgress(sign, intent.getStringExtra("download_file"), intent.getDoubleExtra("download_position", 0));
					}
					break;

					case 3: {
						cFragment.onFileRangeSelected(sign, intent.getStringExtra("download_name"));
					}
					break;

					case 4: {
						cFragment.onDownloadProgress(sign, intent.getStringExtra("download_file"), -1);
					}
					break;
				}
			}
		}

	}


	@Override
	public void onDestroy() {
		super.onDestroy();
		// The null check prevents unregistering twice, and clearing the field matches the guard in
		// initData.
		if (downloadReceiver != null) {
			unregisterReceiver(downloadReceiver);
			downloadReceiver = null;
		}
	}


}
