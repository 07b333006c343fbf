/*
 * Shows a list of RemoteDeviceInfo entries in a pull-to-refresh list and turns user actions on it
 * into device commands. A PeripheralsPresenterImpl receives the list's item clicks, long clicks
 * and refresh events. It calls back through the PeripheralsView methods here to fill the adapter,
 * stop the refresh, drive the loading dialog and open delete or rename dialogs. Those dialogs send
 * "DeleteDev" or "ChangeDevName" through presenter.sendCommand with a 5000 timeout. The add button
 * opens WirelessSpeciesActivity, and a RESULT_OK reply rebuilds the presenter and the list.
 */
package com.mobile.myeye.device.peripheralsmanagement.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.Toast;

import com.lib.FunSDK;
import com.lib.MsgContent;
import com.mobile.myeye.entity.RemoteDeviceInfo;
import com.mobile.myeye.setting.WirelessSpeciesActivity;
import com.mobile.myeye.view.MyListView;
import com.mobile.myeye.view.sweetAlert.SweetAlertDialog;
import com.taba.cctvpro.R;

import app.adapters.RemoteDeviceAdapter;
import app.base.BaseActivity;
import ui.dialog.LoadingDialog;
import app.peripherals.PeripheralsPresenter;
import app.peripherals.PeripheralsView;
import app.peripherals.impl.PeripheralsPresenterImpl;
import app.util.AppUtils;
import util.StringUtils2;

import java.util.List;

public class PeripheralsManagementActivity extends BaseActivity implements PeripheralsView {

    /**
     * Created in initPresenter; it must exist before initListView, which registers it as the
     * list's click, long-click and refresh listener.
     */
    public PeripheralsPresenter presenter;
    public RemoteDeviceAdapter adapter;
    public MyListView listView;

    @Override
    public void initData(Bundle bundle) {
        setContentView(R.layout.activity_peripherals_management);
        // The presenter is built first because initListView hands it to the list; the layout must
        // already be set so findViewById can find the list.
        initPresenter();
        initListView();
    }

    public final void initPresenter() {
        presenter = new PeripheralsPresenterImpl(this);
        presenter.start();
    }

    /**
     * 初始化设备列表控件.
     */
    public final void initListView() {
        setStringValue(R.id.tv_config_title, FunSDK.TS("Peripherals_Management"));
        listView = (MyListView) findViewById(R.id.wireless_list_view);
        // Only pull-to-refresh is on; loading more at the bottom is off.
        listView.setPullLoadEnable(false);
        listView.setPullRefreshEnable(true);
        listView.setOnItemClickListener(presenter);
        listView.setOnItemLongClickListener(presenter);
        listView.setXListViewListener(presenter);
        // The adapter starts with no list; setDevices fills it when the presenter delivers
        // devices.
        adapter = new RemoteDeviceAdapter(this, null);
        listView.setAdapter(adapter);
    }

    @Override
    public Context getContext() {
        return PeripheralsManagementActivity.this;
    }

    @Override
    public void setDevices(List<RemoteDeviceInfo> list) {
        adapter.setDevices(list);
    }

    @Override
    public void onViewClick(int resId) {
        switch (resId) {
            case R.id.iv_dev_video_setting_back_btn:
                finish();
                break;
            case R.id.iv_dev_video_setting_add_btn:
                Intent intent = new Intent(PeripheralsManagementActivity.this, WirelessSpeciesActivity.class);
                intent.putExtra("mac", "111111111");
                // Request code 1; onActivityResult checks only the result code, not this request
                // code.
                startActivityForResult(intent, 1);
                break;
        }
    }

    @Override
    public void stopRefresh() {
        listView.stopRefresh();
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
    public void onLoadingResult(boolean success, String message) {
        // On failure the message is not shown; the dialog just closes.
        if (success) {
            LoadingDialog.showMessage(message);
        } else {
            LoadingDialog.dismiss();
        }
    }

    @Override
    public void showDeleteDialog(final int position) {
        new SweetAlertDialog(this, SweetAlertDialog.NORMAL_TYPE)
                .setTitleText(FunSDK.TS("Delete_selected2"))
                .setConfirmText(FunSDK.TS("OK"))
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        sweetAlertDialog.dismiss();
                        // Nothing is sent when the list has shrunk since the dialog opened, e.g.
                        // position 4 with three devices left would need index 3, which is out of
                        // range.
                        if (position - 1 >= presenter.getDevices().size()) {
                            return;
                        }
                        presenter.sendCommand("DeleteDev",
                                presenter.getDevices().get(position - 1).getmDevId(), "", 5000);
                    }
                })
                .setCancelText(FunSDK.TS("Cancel"))
                .show();
    }

    @Override
    public void showRenameDialog(final int position) {
        final EditText input = new EditText(this);
        // The field starts with the device's current name, selected on focus so typing replaces
        // it.
        input.setText(presenter.getDevices().get(position - 1).getDevName());
        input.setSelectAllOnFocus(true);
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Only marks the field with an error; typing past 20 is not blocked, and the
                // confirm handler rejects the name instead.
                if (StringUtils2.getCharLength(input.getText().toString()) > 20) {
                    input.setError(FunSDK.TS("device_input_too_long"));
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        SweetAlertDialog loadingDialog = new SweetAlertDialog(this, SweetAlertDialog.CUSTOM_VIEW_TYPE)
                .setTitleText(FunSDK.TS("modify_devname"))
                .setConfirmText(FunSDK.TS("OK"))
                .setCancelText(FunSDK.TS("Cancel"))
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        String name = input.getText().toString();
                        // Too long: the toast shows and return skips dismiss, so the dialog stays
                        // open for editing.
                        if (StringUtils2.getCharLength(name) > 20) {
                            Toast.makeText(PeripheralsManagementActivity.this, FunSDK.TS("device_input_too_long_failure"), Toast.LENGTH_LONG).show();
                            return;
                        } else if (StringUtils2.isEqual(name, "")) {
                            // An empty name shows a toast and then falls through to dismiss the
                            // dialog with nothing sent.
                            Toast.makeText(PeripheralsManagementActivity.this, FunSDK.TS("devname_is_empty") + name, Toast.LENGTH_SHORT).show();
                        } else {
                            // The rename is sent only when the device is still in the presenter's
                            // list.
                            if (position - 1 < presenter.getDevices().size()) {
                                presenter.sendCommand("ChangeDevName",
                                        presenter.getDevices().get(position - 1).getmDevId(), name, 5000);
                            }
                        }
                        sweetAlertDialog.dismiss();

                    }
                });
        loadingDialog.show();
        // The input is added after show(), with a height of 50 sp converted to pixels.
        loadingDialog.addView(input, AppUtils.spToPx(this, 50.0F));
    }

    @Override
    public int OnFunSDKResult(Message message, MsgContent msgContent) {
        // FunSDK results are not handled here; 0 is returned for each message.
        return 0;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // setAddDeviceFlag goes to the current presenter, and then a new presenter and adapter
        // replace it, reloading the list.
        if (resultCode == Activity.RESULT_OK) {
            presenter.setAddDeviceFlag(data.getIntExtra("Add_Remote_Device_Successful", 0));
            initPresenter();
            initListView();
        }
    }
}
