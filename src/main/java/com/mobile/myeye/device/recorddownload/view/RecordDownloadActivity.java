/*
 * Shows a two-page pager for downloading device recordings: one page lists recordings by file, the
 * other by time, with two tab buttons and a date label above the pager. initData runs the layout,
 * view lookup, listeners and data setup in that order, so each step finds the fields the step
 * before it set. A single DownloadReceiver is kept on the presenter; it is registered once in
 * initData and unregistered in onDestroy. Each download broadcast it receives is routed by type to
 * one of the two fragments and by status to one fragment callback. onToggle recolors the tabs and
 * their slider dots so the active one is blue.
 */
package com.mobile.myeye.device.recorddownload.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import app.adapters.FragmentPageAdapter;
import app.receiver.ReceiverHolder;
import app.receiver.StateCallback;
import com.lib.FunSDK;
import com.mobile.myeye.device.recorddownload.fragment.RecordDownloadDateFragment;
import com.mobile.myeye.device.recorddownload.fragment.RecordDownloadFragment;
import com.mobile.myeye.device.recorddownload.fragment.RecordDownloadListFragment;
import com.mobile.myeye.fragment.BaseFragment;
import com.taba.cctvpro.R;
import devconfig.ConfigActivity;
import receiver.ReceiverListenerAdapter;
import util.DensityUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

// 设备视频下载
public class RecordDownloadActivity extends ConfigActivity implements StateCallback {
    public ImageView rd_back_btn;// 返回按钮
    public ViewPager rd_vp; // 滑页控件
    public Button rd_file_btn; // 按文件查询
    public Button rd_time_btn; // 按时间查询
    public ImageView rd_file_btn_color; // 按文件查询按钮下的滑块
    public ImageView rd_time_btn_color; // 按时间查询按钮下的滑块
    public TextView rd_date_tv;// 文件日期

    /**
     * Keeps the download receiver, so initData registers one only when none is set and onDestroy
     * can find it to unregister. It also receives the pager's page changes.
     */
    public ReceiverHolder presenter;

    // 界面数据
    public RecordDownloadListFragment rdlFragment;
    public RecordDownloadDateFragment rddFragment;

    @Override
    public void initData(Bundle bundle) {
        // The layout must be set first, because initViews looks up its views and setListeners and
        // initData use the fields initViews fills.
        setContentView(R.layout.activity_record_download);

        initViews();
        setListeners();
        initData();
    }

    public final void initViews() {
        setConfigTitle("Video_Download");

        listenersEnabled = false;

        rd_back_btn = findViewById(R.id.iv_dev_video_setting_back_btn);
        rd_vp = findViewById(R.id.vp_add_device);
        rd_file_btn = findViewById(R.id.sn_btn);
        rd_time_btn = findViewById(R.id.ip_btn);
        rd_file_btn_color = findViewById(R.id.sn_btn_color);
        rd_time_btn_color = findViewById(R.id.ip_btn_color);
        rd_file_btn.setText(FunSDK.TS("fileListButtonTitle"));
        rd_time_btn.setText(FunSDK.TS("timeListButtonTitle"));
        rd_date_tv = findViewById(R.id.tv_date);
    }

    public final void setListeners() {
        // The ids of these four views are the cases handled in onViewClick.
        rd_back_btn.setOnClickListener(this);
        rd_date_tv.setOnClickListener(this);
        rd_file_btn.setOnClickListener(this);
        rd_time_btn.setOnClickListener(this);

    }

    public final void initData() {
        Calendar calendar = Calendar.getInstance();
        // Year, month and day are joined with dashes and are not zero-padded.
        rd_date_tv.setText(calendar.get(Calendar.YEAR) + "-" + (calendar.get(Calendar.MONTH)) + "-" + calendar.get(Calendar.DAY_OF_MONTH));
        presenter = new ReceiverListenerAdapter(this);
        rdlFragment = new RecordDownloadListFragment();
        // Each date the list fragment reports replaces the label text in the same dash-joined
        // form.
        rdlFragment.setOnDateSelectListener(new RecordDownloadListFragment.OnDateSelectListener() {
            @Override
            public void onDateSelected(int year, int month, int day) {
                rd_date_tv.setText(year + "-" + month + "-" + day);
            }
        });
        // The pager holds two pages: by file (rdlFragment) at index 0, by time (rddFragment) at 1.
        rddFragment = new RecordDownloadDateFragment();
        List<BaseFragment> fragmentList = new ArrayList<>();
        fragmentList.add(rdlFragment);
        fragmentList.add(rddFragment);
        // The list order fixes the page indexes that onViewClick passes to setCurrentItem.
        rd_vp.setAdapter(new FragmentPageAdapter(getSupportFragmentManager(), fragmentList));
        // Page changes go to the presenter, not to this activity.
        rd_vp.setOnPageChangeListener(presenter);

        // The null check keeps a second receiver from being registered. onDestroy resets the
        // receiver to null after unregistering it.
        if (presenter.getReceiver() == null) {
            presenter.setReceiver(new DownloadReceiver());
            IntentFilter filter = new IntentFilter();
            // Only broadcasts with this action reach DownloadReceiver.
            filter.addAction("com.mobile.myeye.file_download.xmeye");
            DensityUtil.registerReceiver(this, presenter.getReceiver(), filter);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The receiver is cleared after it is unregistered, so a later null check sees that none
        // is registered.
        if (presenter.getReceiver() != null) {
            unregisterReceiver(presenter.getReceiver());
            presenter.setReceiver(null);
        }
    }

    /**
     * Runs inside the activity and reads its two fragment fields, so it expects initData to have
     * created them first.
     */
    public class DownloadReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            // A missing type defaults to -2, so it fails the check below and the broadcast is
            // ignored. A type of -1 goes to the time fragment, and any other value above -2 goes
            // to the list fragment. For example, type 3 reaches rdlFragment.
            int downloadType = intent.getIntExtra("download_type", -2);
            String sign = intent.getStringExtra("string_sign");

            if (downloadType > -2) {
                RecordDownloadFragment fragment = null;
                if (downloadType == -1) {
                    fragment = rddFragment;
                } else {
                    fragment = rdlFragment;
                }

                // A missing status defaults to 0, which is treated as cancel. Status values
                // outside 0 to 4 do nothing.
                switch (intent.getIntExtra("download_status", 0)) {
                    case 0:
                        fragment.onDownloadCancel(sign);
                        break;
                    case 1:
                        System.out.println("download---->" + intent.getIntExtra("download_status", 0));
                        fragment.onDownloadPaused(sign);
                        break;
                    case 2:
                        String filename = intent.getStringExtra("download_file");
                        fragment.onDownloadProgress(sign, filename, intent.getDoubleExtra("download_position", 0.000));
                        break;
                    case 3:
                        // On success the file name comes from "download_name". Both progress cases
                        // read it from "download_file".
                        String fileName = intent.getStringExtra("download_name");
                        fragment.onDownloadSuccess(sign, fileName);
                        break;
                    case 4:
                        String filename2 = intent.getStringExtra("download_file");
                        // Status 4 reuses the progress callback, passing -1.0 in place of a
                        // position.
                        fragment.onDownloadProgress(sign, filename2, -1.0);
                        break;
                }

            }
        }
    }

    @Override
    public void onViewClick(int resId) {
        // The base handler runs first, and then the view id picks the action.
        super.onViewClick(resId);
        switch (resId) {
            case R.id.sn_btn:
                rd_vp.setCurrentItem(0);
                break;
            case R.id.ip_btn:
                rd_vp.setCurrentItem(1);
                break;
            case R.id.iv_dev_video_setting_back_btn:
                finish();
                break;

            case R.id.tv_date:
                // A tap on the date label is forwarded as a click on the list fragment's date
                // button. This needs that fragment's view to exist, or getView() returns null.
                rdlFragment.onClick(rdlFragment.getView().findViewById(R.id.ib_check_date));
                break;
            default:
                break;

        }
    }

    @Override
    public void onToggle(boolean b) {// 将两个滑块，设置在两个按钮下面
        // True makes the file tab blue and the time tab gray, and false does the reverse.
        if (b) {
            rd_time_btn.setTextColor(getResources().getColor(R.color.gray));
            rd_time_btn_color.setBackgroundResource(R.drawable.gray_dot);
            rd_file_btn.setTextColor(getResources().getColor(R.color.text_color_blue));
            rd_file_btn_color.setBackgroundResource(R.drawable.blue_dot);
        } else {
            rd_time_btn.setTextColor(getResources().getColor(R.color.text_color_blue));
            rd_time_btn_color.setBackgroundResource(R.drawable.blue_dot);
            rd_file_btn.setTextColor(getResources().getColor(R.color.gray));
            rd_file_btn_color.setBackgroundResource(R.drawable.gray_dot);
        }
    }

    @Override
    public void onConfigLoaded(String requestId, String jsonData) {
    }

    @Override
    public int validateInput() {
        return 0;
    }
}
