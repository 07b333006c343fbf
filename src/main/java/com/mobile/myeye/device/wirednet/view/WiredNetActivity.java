/*
 * Shows a wired network settings screen with the device's MAC, IP, subnet mask, gateway and two
 * DNS entries. The user can edit and submit these values or switch automatic configuration.
 * initData shows a loading dialog, inflates the layout, finds the views and creates a
 * NetworkConfigPresenter, then calls loadNetConfig; the setters below put the received values into
 * the fields. On submit, all five fields must pass a dotted-quad check before they are written
 * into the presenter's DNS and common network objects and saved. The checkbox edits the first DHCP
 * entry, locks or unlocks the fields and saves that entry.
 */
package com.mobile.myeye.device.wirednet.view;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import app.base.BaseActivity;
import com.lib.FunSDK;
import com.lib.MsgContent;
import com.taba.cctvpro.R;
import device.netconfig.NetConfigProvider;
import device.netconfig.NetConfigView;
import brireto.NetworkConfigPresenter;
import iputil.IpUtils;
import ui.dialog.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

public class WiredNetActivity extends BaseActivity implements NetConfigView {
    public CheckBox autoConfigBox;//自动获取
    /**
     * The MAC is a TextView outside inputList, so it is never validated, locked or saved.
     */
    public TextView macText;
    public EditText ipAddressInput;
    public EditText subnetMaskInput;
    public EditText gatewayInput;
    public EditText dnsInput;
    public EditText spareDnsInput;
    public Button okButton;// 提交按钮


    /**
     * The five editable address fields, locked and unlocked together by setInputsEnabled.
     */
    public List<EditText> inputList;

    public NetConfigProvider presenter;


    @Override
    public void initData(Bundle bundle) {

        // The dialog is shown before the layout is inflated. showStatus(false, ...) hides it
        // later.
        LoadingDialog.show(this);
        setContentView(R.layout.activity_wired_net);

        initViews();
        initPresenter();
    }


    public final void initViews() {
        TextView titleText = findViewById(R.id.title_content);
        titleText.setText(FunSDK.TS("network_set"));
        autoConfigBox = findViewById(R.id.open_close_auto_config);
        macText = findViewById(R.id.mac);
        okButton = findViewById(R.id.ok_btn);
        okButton.setText(FunSDK.TS("submit"));

        ipAddressInput = findViewById(R.id.ip_address);
        subnetMaskInput = findViewById(R.id.sub_network_mask);
        gatewayInput = findViewById(R.id.gate_way);
        dnsInput = findViewById(R.id.network_dns);
        spareDnsInput = findViewById(R.id.network_dns_spare);

        inputList = new ArrayList<>(5);
        inputList.add(ipAddressInput);
        inputList.add(subnetMaskInput);
        inputList.add(gatewayInput);
        inputList.add(dnsInput);
        inputList.add(spareDnsInput);
    }

    public final void saveNetwork() {
        // If any field fails the check, a toast is shown and none of the values are written.
        if (checkInputValid()) {
            // Each value is trimmed and passed through IpUtils.normalizeIp before it is stored.
            presenter.getNetDns().setSpareAddress(IpUtils.normalizeIp(spareDnsInput.getText().toString().trim()));
            presenter.getNetDns().setAddress(IpUtils.normalizeIp(dnsInput.getText().toString().trim()));
            presenter.getNetCommon().setGateWay(IpUtils.normalizeIp(gatewayInput.getText().toString().trim()));
            presenter.getNetCommon().setHostIp(IpUtils.normalizeIp(ipAddressInput.getText().toString().trim()));
            presenter.getNetCommon().setSubMask(IpUtils.normalizeIp(subnetMaskInput.getText().toString().trim()));
            // The save is issued once, after all five values are set.
            presenter.saveNetConfig();
        } else {
            Toast.makeText(this, FunSDK.TS("format_recorrect"), Toast.LENGTH_SHORT).show();
        }
    }

    public final boolean checkInputValid() {
        String[] texts = new String[5];
        texts[0] = dnsInput.getText().toString().trim();
        texts[1] = gatewayInput.getText().toString().trim();
        texts[2] = ipAddressInput.getText().toString().trim();
        texts[3] = subnetMaskInput.getText().toString().trim();
        texts[4] = spareDnsInput.getText().toString().trim();

        for (int i = 0; i < texts.length; i++) {
            if (texts[i] == null || texts[i].length() <= 0)
                return false;

            String[] ipSegments = texts[i].split("\\.");
            if (ipSegments.length != 4)
                return false;

            for (String seg : ipSegments) {
                if (seg.equals(""))
                    return false;

                try {
                    // Non-numeric parts throw NumberFormatException, and that is caught as a
                    // failure.
                    int value = Integer.parseInt(seg);
                    if (value < 0 || value > 255)
                        return false;
                } catch (NumberFormatException e) {
                    return false;
                }
            }
        }

        return true;
    }

    public final void initPresenter() {
        presenter = new NetworkConfigPresenter(this);
        presenter.loadNetConfig();
    }

    @Override
    public void onViewClick(int resId) {
        switch (resId) {
            case R.id.back_btn:
                finish();
                break;
            case R.id.ok_btn:
                saveNetwork();
                break;
            case R.id.open_close_auto_config:
                // Without a DHCP list a toast is shown, and the checkbox keeps its new state with
                // nothing saved.
                if (presenter.getDhcpList() != null) {

                    if (autoConfigBox.isChecked()) {//自动获取
                        // Only the first entry is changed, so the list must hold at least one
                        // element.
                        presenter.getDhcpList().get(0).setEnable(true);
                    } else {
                        presenter.getDhcpList().get(0).setEnable(false);
                    }

                    // When the box is checked, the manual fields are locked before NetDHCP is
                    // saved.
                    setInputsEnabled(autoConfigBox.isChecked());
                    presenter.saveDhcp();
                } else {
                    Toast.makeText(getApplication(), FunSDK.TS("Not_config"), Toast.LENGTH_SHORT).show();

                }

                break;
            default:
                break;

        }
    }


    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        return 0;
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public boolean isDhcpEnabled() {
        // Reports the checkbox's current state, not a value from the device.
        return autoConfigBox.isChecked();
    }

    @Override
    public void setInputsLocked(boolean locked) {
        // Passes the flag straight through, so true disables the five fields.
        setInputsEnabled(locked);
    }


    @Override
    public void onStart() {
        super.onStart();
    }


    @Override
    public void showStatus(boolean autoHide, String statusText) {
        // True shows statusText as an error. False hides the dialog and ignores the text.
        if (autoHide) {
            LoadingDialog.showError(statusText);
        } else {
            LoadingDialog.hide();
        }
    }

    @Override
    public void setLoadingCancelable(boolean enabled) {
        LoadingDialog.setCancelable(enabled);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    // 自动获取时锁定手动输入框
    public void setInputsEnabled(boolean enabled) {
        // A true argument disables all five fields and false enables them.
        if (enabled) {
            for (EditText editText : inputList) {
                editText.setEnabled(false);
            }
        } else {
            for (EditText editText : inputList) {
                editText.setEnabled(true);
            }
        }
    }

    @Override
    public void setDhcpChecked(boolean checked) {
        // setChecked does not fire the click handler, so the fields are not locked here.
        // setInputsLocked does that.
        autoConfigBox.setChecked(checked);
    }

    @Override
    public void setIp(String ip) {
        // The setters store text as given; values are checked only when the user submits.
        ipAddressInput.setText(ip);
    }

    @Override
    public void setDns(String dns) {
        dnsInput.setText(dns);
    }

    @Override
    public void setSpareDns(String spareDns) {
        spareDnsInput.setText(spareDns);
    }

    @Override
    public void setMac(String mac) {
        macText.setText(mac);
    }

    @Override
    public void setNetmask(String netmask) {
        subnetMaskInput.setText(netmask);
    }

    @Override
    public void setGateway(String gateway) {
        gatewayInput.setText(gateway);
    }
}
