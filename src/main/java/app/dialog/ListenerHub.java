/*
 * Gathers the SDK result, click, device list, device error, refresh, scroll, group-click,
 * child-click and device-click callbacks into one interface so that one class can implement them
 * all.
 */
package app.dialog;

import android.view.View;
import android.widget.ExpandableListView;

import com.lib.IFunSDKResult;
import com.mobile.myeye.view.MyExpandableListView;

import app.adapters.DeviceExpandableAdapter;
import listeners.DeviceListCallback;
import app.devices.DeviceListModel;

public interface ListenerHub extends IFunSDKResult, View.OnClickListener, DeviceListCallback,
		DeviceListModel.DeviceListListener, DeviceListModel.DeviceErrorListener,
		MyExpandableListView.OnRefreshListener2, MyExpandableListView.OnChildScrollListener, ExpandableListView.OnGroupClickListener,
		ExpandableListView.OnChildClickListener, DeviceExpandableAdapter.OnDeviceClickListener { }
