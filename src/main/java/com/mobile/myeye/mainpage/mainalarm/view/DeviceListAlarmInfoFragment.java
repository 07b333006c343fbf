/*
 * Lists the devices on the alarm tab and opens each device's alarm screens. createContentView
 * inflates the layout, passes it to BaseActivity.translateViews, finds the views and builds the
 * adapter from DeviceManager's devices. initViews must run before initAdapter, because the adapter
 * setup uses recyclerView and emptyView. The fragment registers with EventBus in initAdapter and
 * unregisters in onDestroy. An alarm-push event or the fragment being shown again redraws the
 * list.
 */
package com.mobile.myeye.mainpage.mainalarm.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lib.bean.alarm.EventBusAlarmPushInfo;
import com.mobile.myeye.fragment.BaseFragment;
import com.taba.cctvpro.R;

import alarm.DeviceAlarmAdapter;

import app.base.BaseActivity;
import app.device2.DeviceManager;
import app.playback.listener.OnWindowActionListener;

import org.greenrobot.eventbus.ThreadMode;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class DeviceListAlarmInfoFragment extends BaseFragment {
    public RecyclerView recyclerView;
    public ImageView emptyView;
    /**
     * Null until initAdapter runs, which is why the refresh paths check it.
     */
    public DeviceAlarmAdapter adapter;

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.fragment_device_alarm, container, false);
        BaseActivity.translateViews(view);
        initViews(view);
        initAdapter();
        return view;
    }

    @Override
    public void onPermissionRequestStart() {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Counterpart of the EventBus.getDefault().register(this) call made in initAdapter.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // The host hides and shows this fragment instead of recreating it, so the list is redrawn
        // when it becomes visible again.
        if (!hidden && adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    public final void initAdapter() {
        EventBus.getDefault().register(this);
        adapter = new DeviceAlarmAdapter();
        recyclerView.setAdapter(adapter);
        adapter.setDevices(DeviceManager.getInstance().getDevices());
        // The empty image is decided once here, from the device count at creation.
        if (adapter.getItemCount() == 0) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
        adapter.setListener(new OnWindowActionListener() {
            @Override
            public void onWindowAction(View view, String identifier, int position) {
                // A tap opens the push settings screen. Both actions record the id as
                // DeviceManager's current device and pass it as the "devId" extra, which
                // AlarmPushSettingActivity requires.
                DeviceManager.getInstance().currentDevId = identifier;
                Intent intent = new Intent(getContext(), AlarmPushSettingActivity.class);
                intent.putExtra("devId", identifier);
                startActivity(intent);
            }

            @Override
            public void onWindowLongAction(View view, String identifier, int position) {
                // A long press opens the alarm info screen for the same device instead.
                DeviceManager.getInstance().currentDevId = identifier;
                Intent intent = new Intent(getContext(), AlarmPushInfoActivity.class);
                intent.putExtra("devId", identifier);
                startActivity(intent);
            }


        });
    }

    /**
     * Delivered on the main thread because it touches the adapter; a null event is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiveEventBusAlarmPush(EventBusAlarmPushInfo eventBusAlarmPushInfo) {
        if (eventBusAlarmPushInfo != null && adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    public final void initViews(ViewGroup container) {
        recyclerView = (RecyclerView) container.findViewById(R.id.rv_dev_list_alarm_info);
        // A vertical linear layout, using the fragment's context.
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        emptyView = (ImageView) container.findViewById(R.id.alarm_empty);
    }
}
