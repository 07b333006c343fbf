/*
 * Runs a device search through FunSDK and shows each device it finds in a pull-to-refresh list.
 * initData sets up the views, then the listeners, then the adapter, and initAdapter starts the
 * first search; each later search comes from a pull-to-refresh. OnFunSDKResult unpacks the search
 * result into the list shared with the adapter and closes the loading dialog. Tapping a row opens
 * AddDeviceBySearchActivity with that record. If that screen returns result 100, this screen
 * passes the result and its data on to its own caller and closes.
 */
package com.mobile.myeye.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.Toast;

import app.adapters.SearchDeviceAdapter;
import app.base.BaseActivity;

import com.lib.FunSDK;
import com.lib.MsgContent;
import com.lib.sdk.struct.SDK_CONFIG_NET_COMMON_V2;
import com.mobile.myeye.MyEyeApplication;
import com.mobile.myeye.view.MyListView;
import com.taba.cctvpro.R;

import config.ByteConverter;

import java.util.ArrayList;
import java.util.List;

import ui.ErrorReporter;
import ui.dialog.LoadingDialog;

public class SearchDeviceResultActivity extends BaseActivity {


    public MyListView mslv_result;
    /**
     * Backing list shared with mAdapter. OnFunSDKResult fills it and startSearch empties it, so
     * the adapter must be notified after either change.
     */
    public List<SDK_CONFIG_NET_COMMON_V2> mSearchList;
    public SearchDeviceAdapter mAdapter;
    public ImageView mBackImg;

    @Override
    public void onViewClick(int viewId) {
        if (viewId == R.id.iv_back_btn) {
            finish();
        }
    }

    /**
     * 初始化搜索结果列表适配器
     */
    public final void initAdapter() {
        // The list must exist before startSearch, which clears it. The adapter keeps this same
        // list, so later add and clear calls show up after notifyDataSetChanged.
        mSearchList = new ArrayList<SDK_CONFIG_NET_COMMON_V2>();
        mAdapter = new SearchDeviceAdapter(this, mSearchList);
        mslv_result.setAdapter(mAdapter);
        startSearch();
    }

    /**
     * 初始化监听器
     */
    public final void initListeners() {

        mBackImg.setOnClickListener(this);

        mslv_result.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // List positions are one ahead of mSearchList. Position 0 is not a device row and
                // is ignored, and position 3 opens the record at index 2.
                if (position <= 0) {
                    return;
                }
                SDK_CONFIG_NET_COMMON_V2 device = mSearchList.get(position - 1);
                Intent intent = new Intent(SearchDeviceResultActivity.this, AddDeviceBySearchActivity.class);
                Bundle bundle = new Bundle();
                // The record travels as a Serializable inside a bundle under "value", with "from"
                // set to 1. Request code 200 is matched in onActivityResult.
                bundle.putSerializable("obj", device);
                intent.putExtra("from", 1);
                intent.putExtra("value", bundle);
                startActivityForResult(intent, 200);
            }
        });

        mslv_result.setXListViewListener(new MyListView.OnXListViewListener() {
            @Override
            public void onRefresh() {
                // startSearch clears the list first, so this notify empties the visible rows until
                // the new search result arrives.
                startSearch();
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void onLoadMore() {

            }
        });

    }

    /**
     * 初始化布局
     */
    public final void initViews() {

        mBackImg = (ImageView) findViewById(com.taba.cctvpro.R.id.iv_back_btn);

        mslv_result = (MyListView) findViewById(com.taba.cctvpro.R.id.pslv_search_result);
        // Load-more is switched off, so only pull-to-refresh starts a search and onLoadMore stays
        // empty.
        mslv_result.setPullLoadEnable(false);
        mslv_result.setPullRefreshEnable(true);
    }

    public final void startSearch() {
        mSearchList.clear();
        // The user cannot cancel the dialog. It is dismissed in OnFunSDKResult, on an error reply
        // or on the search result.
        LoadingDialog.show(this);
        LoadingDialog.setCancelable(false);
        LoadingDialog.setMessage(FunSDK.TS("LOADING"));
        FunSDK.DevSearchDevice(allocHandle(), 0, 0);
    }


    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        // A negative arg1 counts as a failure for whatever request it answers. The refresh
        // indicator and dialog are closed before the error is reported.
        if (msg.arg1 < 0) {
            if (mslv_result != null && mslv_result.isRefreshing()) {
                mslv_result.stopRefresh();
            }
            LoadingDialog.dismiss();
            ErrorReporter.getInstance().report(msg.what, msg.arg1, msgContent.str, false);
            return 0;
        }

        switch (msg.what) {
            // device search result, arg2 holds the number of devices found
            case 5126: {
                if (msg.arg2 == 0) {
                    Toast.makeText(this, FunSDK.TS("No_device"), Toast.LENGTH_SHORT).show();
                } else {
                    // Each record is created empty, then ByteConverter.unpackArray fills the
                    // records from pData. For arg2 = 3 this yields three structs.
                    final int count = msg.arg2;
                    final SDK_CONFIG_NET_COMMON_V2[] infos = new SDK_CONFIG_NET_COMMON_V2[count];
                    for (int i = 0; i < count; i++) {
                        infos[i] = new SDK_CONFIG_NET_COMMON_V2();
                    }
                    ByteConverter.unpackArray(infos, msgContent.pData);
                    for (int i = 0; i < count; i++) {
                        SDK_CONFIG_NET_COMMON_V2 search = infos[i];
                        // A record the list already contains, judged by the struct's equals, is
                        // skipped. Repeats within one reply are dropped the same way.
                        if (!mSearchList.contains(search)) {
                            mSearchList.add(search);
                        }
                    }
                    mAdapter.notifyDataSetChanged();
                }
                // The refresh indicator and dialog are closed whether or not any device was found.
                if (mslv_result != null && mslv_result.isRefreshing()) {
                    mslv_result.stopRefresh();
                }
                LoadingDialog.dismiss();
            }
            break;
        }
        return 0;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        setContentView(com.taba.cctvpro.R.layout.activity_search_device_result);

        initViews();
        initListeners();
        initAdapter();

        MyEyeApplication.getInstance().registerActivity(this);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 200:
                // Only result 100 from the add screen is forwarded. Any other result leaves this
                // list open for another choice.
                if (resultCode == 100) {
                    setResult(100, data);
                    finish();
                }
            break;
        }
    }
}
