/*
 * Lists the wireless alarm peripherals paired to the current device and lets the user add, rename
 * or delete them. Startup runs a chain of requests. It first fetches the SystemFunction config.
 * Only if its Consumer433Alarm flag is set does it then fetch Consumer.AddedAlarmDev and feed the
 * parsed devices to the adapter; otherwise the screen closes. Rename and delete go through
 * sendCommand on one shared command object, and each successful command reply triggers a fresh
 * list fetch. Adding a device runs in WirelessSpeciesActivity; a RESULT_OK from it restarts the
 * chain and then opens the rename dialog on the last listed device.
 */
package com.mobile.myeye.setting;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Toast;

import com.lib.FunSDK;
import com.lib.MsgContent;
import com.lib.bean.HandleConfigData;
import com.lib.bean.SystemFunctionBean;
import com.mobile.myeye.entity.OPConsumerProCmd;
import com.mobile.myeye.entity.RemoteDeviceInfo;
import com.mobile.myeye.view.MyListView;
import com.mobile.myeye.view.sweetAlert.SweetAlertDialog;
import com.taba.cctvpro.R;

import app.adapters.RemoteDeviceAdapter;
import app.base.BaseActivity;
import config.ByteConverter;
import ui.ErrorReporter;
import ui.dialog.LoadingDialog;
import app.device2.DeviceManager;
import app.util.AppUtils;
import util.StringUtils2;

import java.util.ArrayList;
import java.util.List;

public class WirelessModulesActivity extends BaseActivity implements AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener {
    /**
     * List positions are offset by one from deviceList, so the device at index i sits at position
     * i + 1.
     */
    private MyListView listView;

    /**
     * Replaced, not refilled, on each list reply, and indexed by list position minus one.
     */
    private List<RemoteDeviceInfo> deviceList = new ArrayList<RemoteDeviceInfo>();

    /**
     * Size of deviceList at the last list reply; used to open the rename dialog on the last entry
     * after an add.
     */
    private int deviceCount;
    private RemoteDeviceAdapter adapter;
    /**
     * One command object reused for every request; the reply handler reads its command name back,
     * so it only knows the most recently sent command.
     */
    private OPConsumerProCmd cmd;
    /**
     * True while a pull-to-refresh fetch is pending; the next SDK result of any kind clears it and
     * stops the refresh spinner.
     */
    private boolean loading = false;

    private SystemFunctionBean systemFunction;
    /**
     * Copied from the add screen's result extra; a value of 1 makes the next list reply open the
     * rename dialog once, then resets to 0.
     */
    private int addDeviceFlag;

    @Override
    public void onViewClick(int viewId) {
        Intent intent;
        switch (viewId) {
            case R.id.iv_dev_video_setting_back_btn:
                finish();
                break;
            // onActivityResult does not check the request code, so only the result code decides
            // whether the list reloads.
            case R.id.iv_dev_video_setting_add_btn:
                intent = new Intent(this, WirelessSpeciesActivity.class);
                intent.putExtra("mac", "111111111");
                startActivityForResult(intent, 1);
                break;
            default:
                break;
        }
    }

    /**
     * Starts the request chain; the SystemFunction reply in OnFunSDKResult issues the device-list
     * request, and the non-cancelable dialog stays up until some result dismisses it.
     */
    private void initData() {
        cmd = new OPConsumerProCmd();
        systemFunction = new SystemFunctionBean();

        LoadingDialog.create(this);
        LoadingDialog.setCancelable(false);
        LoadingDialog.show(FunSDK.TS("Waiting2"));

        FunSDK.DevGetConfigByJson(this.allocHandle(),
                DeviceManager.getInstance().currentDevId,
                "SystemFunction", 1024, -1, 5000, 100);
    }

    /**
     * Builds a new adapter with no devices each time it is called; rows appear only after a list
     * reply calls setDevices.
     */
    private void initListView() {
        listView = (MyListView) findViewById(R.id.wireless_list_view);
        listView.setPullLoadEnable(false);
        listView.setPullRefreshEnable(true);
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);
        listView.setXListViewListener(refreshListener);
        adapter = new RemoteDeviceAdapter(this, null);
        listView.setAdapter(adapter);
    }

    private MyListView.OnXListViewListener refreshListener
            = new MyListView.OnXListViewListener() {

        // Kept per listener instance, so the 10-second window starts fresh when the activity is
        // recreated.
        private long lastRefreshTime = 0;

        @Override
        public void onRefresh() {
            long cur = System.currentTimeMillis();
            // Refreshes at most once every 10 seconds
            if ((cur - lastRefreshTime > 10 * 1000) || loading) {
                if (loading) {
                    return;
                }
                lastRefreshTime = cur;
                loading = true;

                // The shared loading dialog may still be bound to a finished activity, so it is
                // recreated for this one before showing.
                if (LoadingDialog.getActivity() == null
                        || LoadingDialog.getActivity().isFinishing()) {
                    LoadingDialog.create(WirelessModulesActivity.this);
                }

                LoadingDialog.show(FunSDK.TS("Waiting2"));

                FunSDK.DevGetConfigByJson(allocHandle(),
                        DeviceManager.getInstance().currentDevId,
                        "Consumer.AddedAlarmDev", 1024 * 4,
                        -1, 5000, 0);

            } else {
                listView.stopRefresh();
            }
        }

        @Override
        public void onLoadMore() {
        }

    };

    /**
     * Takes a list position, not a list index: position 3 edits deviceList index 2.
     */
    private void showModifyNameDialog(final int position) {
        final EditText nameInput = new EditText(this);
        nameInput.setText(deviceList.get(position - 1).getDevName());
        nameInput.setSelectAllOnFocus(true);
        nameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only flags the field here; the length limit is enforced when the user confirms.
                if (AppUtils.getCharLength(nameInput.getText().toString()) > 20) {
                    nameInput.setError(FunSDK.TS("device_input_too_long"));
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(this, SweetAlertDialog.CUSTOM_VIEW_TYPE);
        sweetAlertDialog.setTitleText(FunSDK.TS("modify_devname"))
                .setConfirmText(FunSDK.TS("OK"))
                .setCancelText(FunSDK.TS("Cancel"))
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        String alias = nameInput.getText().toString();
                        if (AppUtils.getCharLength(alias) > 20) {
                            Toast.makeText(WirelessModulesActivity.this, FunSDK.TS("device_input_too_long_failure"), Toast.LENGTH_LONG).show();
                            // Returns without dismissing, so the dialog stays open for the user to
                            // shorten the name.
                            return;
                        } else {
                            if (StringUtils2.isEqual(alias, "")) {
                                // An empty name shows a message and then falls through to dismiss
                                // without sending anything.
                                Toast.makeText(WirelessModulesActivity.this, FunSDK.TS("devname_is_empty") + alias, Toast.LENGTH_SHORT).show();
                            } else {
                                Log.d("TTT", "TTT" + deviceList.get(position - 1).getDevName() + " " + (deviceCount - 1));
                                if (deviceCount - 1 >= 0) {
                                    sendCommand("ChangeDevName", deviceList.get(position - 1).getmDevId(), alias, 5000);
                                }
                            }
                        }
                        sweetAlertDialog.dismiss();
                    }
                });
        sweetAlertDialog.show();
        // The input view is added only after show().
        sweetAlertDialog.addView(nameInput,
                AppUtils.spToPx(this, 50.0F));
    }

    /**
     * Fills the shared cmd and sends it, then shows the loading dialog; OnFunSDKResult handles the
     * reply in its 5131 branch by reading the same cmd back.
     */
    public void sendCommand(String cmdName, String arg1, String arg2, int timeout) {
        cmd.setCmdName(cmdName);
        cmd.setArg1(arg1);
        cmd.setArg2(arg2);
        FunSDK.DevCmdGeneral(allocHandle(),
                DeviceManager.getInstance().currentDevId,
                2012, OPConsumerProCmd.CALSSNAME, 0,
                timeout,
                cmd.getSendMsg().getBytes(), -1, 0);
        if (LoadingDialog.getActivity() == null
                || LoadingDialog.getActivity().isFinishing()) {
            LoadingDialog.create(WirelessModulesActivity.this);
        }
        LoadingDialog.show(FunSDK.TS("Waiting2"));
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        // Results that arrive after the activity starts finishing are dropped before any view is
        // touched.
        if (isFinishing()) {
            return 0;
        }

        LoadingDialog.dismiss();

        if (loading) {
            loading = false;
            listView.stopRefresh();
        }

        // Negative arg1 values are reported and end handling, except -11406, which falls through
        // to the per-result branches.
        if (msg.arg1 < 0
                && msg.arg1 != -11406) {
            ErrorReporter.getInstance().showError(msg.what, msg.arg1, msgContent.str, true);
            return 0;
        }

        switch (msg.what) {
            // Tells its two replies apart by the config name carried in msgContent.str.
            case 5128:
                if (StringUtils2.isEqual("Consumer.AddedAlarmDev", msgContent.str)) {
                    // Cleared first so that a reply with no payload leaves an empty list.
                    deviceList.clear();

                    if (msgContent.pData != null) {
                        String msgContentJson = ByteConverter.bytesToString(msgContent.pData);
                        deviceList = AppUtils.parseAlarmDevices(msgContentJson);
                    }

                    deviceCount = deviceList.size();

                    adapter.setDevices(deviceList);

                    if (addDeviceFlag == 1) {
                        addDeviceFlag = 0;
                        // Passes deviceCount as a list position, which picks the last entry: with
                        // 3 devices, position 3 is deviceList index 2.
                        if (deviceCount > 0) {
                            showModifyNameDialog(deviceCount);
                        }
                    }
                } else if (msgContent.str.equals("SystemFunction")) {
                    if (msgContent.pData != null && systemFunction != null) {
                        String json = ByteConverter.bytesToText(msgContent.pData);
                        HandleConfigData result = new HandleConfigData();
                        // A SystemFunction payload that fails to parse closes the screen.
                        if (!result.getDataObj(json, SystemFunctionBean.class)) {
                            Toast.makeText(this, FunSDK.TS("Json_Parse_F"),
                                    Toast.LENGTH_SHORT).show();
                            finish();
                            return 0;
                        }
                        systemFunction = (SystemFunctionBean) result.getObj();

                        // Continues the startup chain: the device list is requested only when the
                        // device reports Consumer433Alarm.
                        if (systemFunction.AlarmFunction.Consumer433Alarm) {
                            LoadingDialog.create(this);
                            LoadingDialog.setCancelable(false);
                            LoadingDialog.show(FunSDK.TS("Waiting2"));

                            FunSDK.DevGetConfigByJson(allocHandle(),
                                    DeviceManager.getInstance().currentDevId,
                                    "Consumer.AddedAlarmDev",
                                    1024 * 4,
                                    -1, 5000, 0);
                        } else {
                            Toast.makeText(this, FunSDK.TS("No_Support_Wireless"),
                                    Toast.LENGTH_SHORT).show();
                            finish();
                        }
                    } else {
                        Toast.makeText(this, FunSDK.TS("No_Support_Wireless"), Toast.LENGTH_SHORT).show();
                        finish();
                    }
                }
                break;
            // Any command that succeeds re-fetches the device list; a failed or unparsable reply
            // does nothing beyond the dialog dismissal above.
            case 5131:
                if (msgContent.pData != null
                        && cmd.onParse(ByteConverter.bytesToString(msgContent.pData))) {
                    if (cmd.getRet() >= 0) {
                        if (StringUtils2.isEqual(cmd.getCmdName(), "StopAddDev")) {
                        } else if (StringUtils2.isEqual(cmd.getCmdName(), "DeleteDev")) {
                        } else if (StringUtils2.isEqual(cmd.getCmdName(), "ChangeDevName")) {
                        } else if (StringUtils2.isEqual(cmd.getCmdName(), "StartAddDev")) {
                            Toast.makeText(this, FunSDK.TS("Add_dev_s"),
                                    Toast.LENGTH_SHORT).show();
                        }
                        FunSDK.DevGetConfigByJson(allocHandle(),
                                DeviceManager.getInstance().currentDevId,
                                "Consumer.AddedAlarmDev",
                                1024 * 4,
                                -1, 5000, 0);
                        break;
                    }
                }
                break;
            default:
                break;

        }
        return 0;
    }

    @Override
    public void initData(Bundle savedState) {
        setContentView(R.layout.activity_dev_wireless_modules);
        setStringValue(R.id.tv_config_title, FunSDK.TS("Peripherals_Management"));
        initData();
        initListView();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // 添加设备成功
        if (resultCode == RESULT_OK) {

            // WirelessSpeciesActivity puts 1 under this key on success; a missing key yields 0,
            // and no rename dialog opens.
            addDeviceFlag = data.getIntExtra("Add_Remote_Device_Successful", 0);

            // Re-runs the whole SystemFunction-then-list chain and replaces the adapter.
            initData();
            initListView();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Ignores the header row and positions past the last device.
        if (position - 1 < 0 || position - 1 >= deviceList.size()) {
            return;
        }

        showModifyNameDialog(position);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
        SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(this, SweetAlertDialog.NORMAL_TYPE);
        sweetAlertDialog.setTitleText(FunSDK.TS("Delete_selected2"))
                .setConfirmText(FunSDK.TS("OK"))
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        sweetAlertDialog.dismiss();
                        if (position - 1 < 0 || position - 1 >= deviceList.size()) {
                            return;
                        }
                        sendCommand("DeleteDev", deviceList.get(position - 1).getmDevId(), "", 5000);
                    }
                })
                .setCancelText(FunSDK.TS("Cancel"))
                .show();
        return true;
    }
}
