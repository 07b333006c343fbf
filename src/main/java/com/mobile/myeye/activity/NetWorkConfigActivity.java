/*
 * Reads and writes a device's network settings as FunSDK JSON configs, for the device in
 * DeviceManager's currentDevId. Loading runs as a chain: requestConfig asks for NetWork.NetCommon,
 * the NetCommon reply requests NetWork.NetDHCP, that reply requests NetWork.NetDNS, and the DNS
 * reply dismisses the loading dialog. Saving is also a chain: saveConfig validates the form, fills
 * dnsConfig and netCommon and sends NetDNS; a successful NetDNS reply sends NetCommon, and its
 * success finishes the screen. The DHCP checkbox sends NetDHCP on its own and locks the five
 * address fields while it is checked. Every reply arrives in OnFunSDKResult through loginHandle.
 */
package com.mobile.myeye.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import app.base.BaseActivity;
import app.device2.DeviceManager;

import com.lib.FunSDK;
import com.lib.MsgContent;
import com.lib.bean.HandleConfigData;
import com.lib.bean.NetCommon;
import com.lib.bean.NetDhcp;
import com.lib.bean.NetDns;
import com.taba.cctvpro.R;
import com.ui.controls.XCRoundRectImageView;

import config.ByteConverter;

import java.util.ArrayList;
import java.util.List;

import iputil.IpUtils;

import ui.ErrorReporter;
import ui.dialog.LoadingDialog;

/**
 * 网络设置
 */
public class NetWorkConfigActivity extends BaseActivity {
    /**
     * Stays null until the NetDHCP reply is parsed; only element 0 is ever read or changed.
     */
    public ArrayList<NetDhcp> dhcpList;
    /**
     * Filled from the NetCommon reply, changed by saveConfig and sent back once the DNS write
     * succeeds.
     */
    public NetCommon netCommon;
    /**
     * Filled from the NetDNS reply and sent first when saving.
     */
    public NetDns dnsConfig;
    /**
     * FunSDK.RegUser 返回的句柄
     */
    public int loginHandle;
    /**
     * 获取配置 ，处理配置的类
     */
    public HandleConfigData<Object> configHandler = new HandleConfigData<Object>();
    /**
     * ui
     */
    public CheckBox autoConfigBox;
    public EditText ipEdit;
    public EditText subMaskEdit;
    public EditText gateWayEdit;
    public EditText dnsEdit;
    public EditText spareDnsEdit;
    public TextView macView;
    public XCRoundRectImageView okButton;

    /**
     * 存放需要禁止编辑的控件
     */
    public List<EditText> editTexts = new ArrayList<EditText>(5);

    @Override
    public void onViewClick(int id) {
        switch (id) {
            case R.id.back_btn:
                this.finish();
                break;
            case R.id.ok_btn:
                saveConfig();
                break;
        }
    }

    @Override
    public void initViews() {
        autoConfigBox.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A null list means DHCP has not loaded yet. The toast is shown and nothing is
                // sent, but the checkbox keeps the state the click gave it.
                if (dhcpList != null) {
                    if (autoConfigBox.isChecked()) {
                        dhcpList.get(0).setEnable(true);
                    } else {
                        dhcpList.get(0).setEnable(false);
                    }
                } else {
                    Toast.makeText(NetWorkConfigActivity.this.getApplication(),
                            FunSDK.TS("Not_config"), Toast.LENGTH_SHORT).show();
                    return;
                }
                // Checked means DHCP is on, so the address fields are locked before the request is
                // sent; a failed reply in 5129 reverts this.
                setEditsEnabled(autoConfigBox.isChecked());
                LoadingDialog.show(FunSDK.TS("Waiting2"));
                LoadingDialog.setCancelable(false);
                FunSDK.DevSetConfigByJson(loginHandle, DeviceManager.getInstance().currentDevId, "NetWork.NetDHCP",
                        configHandler.getSendData("NetWork.NetDHCP", dhcpList), -1, 5000, 0);
            }
        });
    }

    /**
     * 检查输入并保存配置
     */
    public final void saveConfig() {
        // The loaded objects change only after all five fields pass, so a rejected form leaves
        // them as they were.
        if (checkInput()) {// 内容正确
            dnsConfig.setSpareAddress(IpUtils.ipToConfig(spareDnsEdit.getText().toString().trim()));
            dnsConfig.setAddress(IpUtils.ipToConfig(dnsEdit.getText().toString().trim()));
            netCommon.setGateWay(IpUtils.ipToConfig(gateWayEdit.getText().toString().trim()));
            netCommon.setHostIp(IpUtils.ipToConfig(ipEdit.getText().toString().trim()));
            netCommon.setSubMask(IpUtils.ipToConfig(subMaskEdit.getText().toString().trim()));

            //先设置dns
            LoadingDialog.show(FunSDK.TS("Waiting2"));
            LoadingDialog.setCancelable(false);
            // Only DNS is sent here; NetCommon follows in 5129 after DNS succeeds, so the two are
            // never in flight together.
            FunSDK.DevSetConfigByJson(loginHandle, DeviceManager.getInstance().currentDevId, "NetWork.NetDNS",
                    configHandler.getSendData("NetWork.NetDNS", dnsConfig), -1, 5000, 0);
        } else {
            Toast.makeText(this, FunSDK.TS("format_recorrect"), Toast.LENGTH_SHORT).show();
        }
    }


    public final boolean checkInput() {
        String[] configs = new String[]{
                dnsEdit.getText().toString().trim(),
                gateWayEdit.getText().toString().trim(),
                ipEdit.getText().toString().trim(),
                subMaskEdit.getText().toString().trim(),
                spareDnsEdit.getText().toString().trim()
        };
        for (int n = 0; n < 5; n++) {
            if (configs[n].length() <= 0 || configs[n] == null) {//内容不正确
                return false;
            }
            String ipStrings[] = configs[n].split("\\.");
            if (ipStrings.length != 4) {//内容不正确
                return false;
            }
            for (String ipStr : ipStrings) {
                if (ipStr.equals("")) {//内容不正确
                    return false;
                }
                try {
                    if (Integer.parseInt(ipStr) > 255) {//内容不正确
                        return false;
                    }
                } catch (NumberFormatException e) {//内容不正确
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        // 5128 carries replies to DevGetConfigByJson and 5129 replies to DevSetConfigByJson;
        // msgContent.str names which config each reply is for.
        switch (msg.what) {
            case 5128: {
                // A failure at any step of the load closes the dialog and stops the chain, because
                // the next request is sent only from a success branch.
                if (msg.arg1 < 0) {
                    LoadingDialog.dismiss();
                    ErrorReporter.getInstance().showError(msg.what, msg.arg1, msgContent.str, true);
                } else {
                    if (null != msgContent.pData && msgContent.pData.length > 0
                            && msgContent.str.equals("NetWork.NetCommon")) {
                        // 获取DHCP配置信息
                        FunSDK.DevGetConfigByJson(loginHandle, DeviceManager.getInstance().currentDevId, "NetWork.NetDHCP", 4096, -1, 5000, 0);
                        // The next config is requested before this reply is parsed, so the chain
                        // goes on even when parsing fails.
                        if (configHandler.getDataObj(ByteConverter.bytesToString(msgContent.pData), NetCommon.class)) {
                            netCommon = (NetCommon) configHandler.getObj();
                            ipEdit.setText(IpUtils.configToIp(netCommon.getHostIp()));
                            gateWayEdit.setText(IpUtils.configToIp(netCommon.getGateWay()));
                            subMaskEdit.setText(IpUtils.configToIp(netCommon.getSubMask()));
                            macView.setText(netCommon.getMAC());
                        }
                    } else if (null != msgContent.pData && msgContent.pData.length > 0
                            && msgContent.str.equals("NetWork.NetDHCP")) {
                        // 获取DNS配置信息
                        FunSDK.DevGetConfigByJson(loginHandle, DeviceManager.getInstance().currentDevId, "NetWork.NetDNS", 4096, -1, 5000, 0);
                        if (configHandler.getDataObj(ByteConverter.bytesToString(msgContent.pData), NetDhcp.class)) {
                            // Element 0 drives both the checkbox and the field lock, so the two
                            // start out in agreement.
                            dhcpList = (ArrayList<NetDhcp>) configHandler.getObj();
                            autoConfigBox.setChecked(dhcpList.get(0).isEnable());
                            setEditsEnabled(dhcpList.get(0).isEnable());
                        }
                    } else if (null != msgContent.pData && msgContent.pData.length > 0
                            && msgContent.str.equals("NetWork.NetDNS")) {

                        if (configHandler.getDataObj(ByteConverter.bytesToString(msgContent.pData), NetDns.class)) {
                            dnsConfig = (NetDns) configHandler.getObj();
                            dnsEdit.setText(IpUtils.configToIp(dnsConfig.getAddress()));
                            spareDnsEdit.setText(IpUtils.configToIp(dnsConfig.getSpareAddress()));
                        }
                        // The dialog is dismissed here, at the end of the load chain, whether or
                        // not the DNS data parsed.
                        LoadingDialog.dismiss();
                    }
                }
            }
            break;

            case 5129: {
                if (msg.arg1 < 0) {
                    LoadingDialog.dismiss();
                    ErrorReporter.getInstance().showError(msg.what, msg.arg1, msgContent.str, false);
                    // When the DHCP write fails, the checkbox, list flag and field lock are all
                    // flipped back. For example, a click that checked the box ends unchecked
                    // again, with the fields editable.
                    if (msgContent.str.equals("NetWork.NetDHCP")) {
                        autoConfigBox.setChecked(!autoConfigBox.isChecked());
                        dhcpList.get(0).setEnable(autoConfigBox.isChecked());
                        setEditsEnabled(autoConfigBox.isChecked());
                    }
                } else {
                    if (null != msgContent.pData && msgContent.pData.length > 0
                            && msgContent.str.equals("NetWork.NetDHCP")) {
                        // A successful DHCP write only needs the lock reapplied and the dialog
                        // closed.
                        setEditsEnabled(autoConfigBox.isChecked());
                        LoadingDialog.dismiss();
                    } else if (null != msgContent.pData && msgContent.pData.length > 0
                            && msgContent.str.equals("NetWork.NetDNS")) {
                        // This is the second save step; netCommon already holds the addresses that
                        // saveConfig wrote into it.
                        FunSDK.DevSetConfigByJson(loginHandle, DeviceManager.getInstance().currentDevId, "NetWork.NetCommon",
                                configHandler.getSendData("NetWork.NetCommon", netCommon), -1, 5000, 0);
                    } else if (null != msgContent.pData && msgContent.pData.length > 0
                            && msgContent.str.equals("NetWork.NetCommon")) {
                        // The screen closes only after both DNS and NetCommon are accepted. If the
                        // NetCommon write fails, the error is shown and the screen stays open,
                        // although DNS has already been applied.
                        LoadingDialog.dismiss();
                        finish();
                    }
                }
            }
            break;
        }
        return 0;
    }

    @Override
    public void initData(Bundle arg0) {
        // The dialog must be initialised before requestConfig calls show.
        LoadingDialog.init(this);
        this.setContentView(R.layout.activity_network_config);
        // Every request in this activity uses this handle, so it must be registered before
        // requestConfig runs.
        loginHandle = FunSDK.RegUser(this);
        bindNetworkViews();
        requestConfig();
    }

    @Override
    public void onDestroy() {
        // The handle is released before the base class tears the activity down.
        FunSDK.UnRegUser(loginHandle);
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * 请求配置
     */
    public final void requestConfig() {
        LoadingDialog.show(FunSDK.TS("Loading_Cfg2"));
        LoadingDialog.setCancelable(false);
        // This is the first link of the load chain, and the dialog stays up until the NetDNS reply
        // or an error.
        FunSDK.DevGetConfigByJson(loginHandle, DeviceManager.getInstance().currentDevId, "NetWork.NetCommon", 4096, -1, 5000, 0);

    }

    /**
     * 初始化界面
     */
    public final void bindNetworkViews() {
        ((TextView) findViewById(R.id.title_content)).setText(FunSDK.TS("network_set"));
        autoConfigBox = (CheckBox) findViewById(R.id.open_close_auto_config);
        ipEdit = (EditText) findViewById(R.id.ip_address);
        subMaskEdit = (EditText) findViewById(R.id.sub_network_mask);
        dnsEdit = (EditText) findViewById(R.id.network_dns);
        gateWayEdit = (EditText) findViewById(R.id.gate_way);
        spareDnsEdit = (EditText) findViewById(R.id.network_dns_spare);
        macView = (TextView) findViewById(R.id.mac);
        okButton = (XCRoundRectImageView) findViewById(R.id.ok_btn);
        okButton.setText(FunSDK.TS("submit"));
        okButton.setOnClickListener(this);
        // These five fields are locked and unlocked together; the MAC view is display-only and is
        // not in the list.
        editTexts.add(spareDnsEdit);
        editTexts.add(gateWayEdit);
        editTexts.add(dnsEdit);
        editTexts.add(ipEdit);
        editTexts.add(subMaskEdit);

    }

    /**
     * 根据DHCP开关设置输入框的可编辑状态
     *
     * @param isEdit ：为 true 时禁止编辑
     */
    public void setEditsEnabled(boolean isEdit) {
        // Passing true disables editing, since with DHCP on the device does not use the typed
        // addresses.
        if (isEdit) {
            for (EditText editText : editTexts) {
                editText.setEnabled(false);
            }
        } else {
            for (EditText editText : editTexts) {
                editText.setEnabled(true);
            }
        }
    }
}
