/*
 * Reads and writes a device's network settings through FunSDK JSON config requests and pushes the
 * values into a NetConfigView. Reading is a chain: loadNetConfig asks for NetWork.NetCommon, that
 * result asks for NetWork.NetDHCP, and that result asks for NetWork.NetDNS, which closes the
 * loading status. saveNetConfig writes DNS first, and its success writes NetCommon and then
 * finishes the activity, while saveDhcp writes DHCP alone. The parsed objects netCommon, dhcpList
 * and netDns are shared state: the save methods send whatever they hold at that moment, which is
 * null until the matching read has been parsed.
 */
package brireto;

import android.app.Activity;
import android.os.Message;

import com.lib.FunSDK;
import com.lib.MsgContent;
import com.lib.bean.HandleConfigData;
import com.lib.bean.NetCommon;
import com.lib.bean.NetDhcp;
import com.lib.bean.NetDns;

import app.device2.DeviceManager;

import config.ByteConverter;

import device.netconfig.NetConfigProvider;
import device.netconfig.NetConfigView;

import iputil.IpUtils;

import ui.ErrorReporter;

import java.util.ArrayList;

public class NetworkConfigPresenter implements NetConfigProvider {
    public int handle = 0xff00ff;
    public NetConfigView view;
    public ArrayList<NetDhcp> dhcpList;
    public NetDns netDns;
    public NetCommon netCommon;
    public HandleConfigData<Object> configData;

    public NetworkConfigPresenter(NetConfigView view) {
        this.view = view;
        // The placeholder value is exchanged for an id from FunSDK.GetId, with this object as the
        // callback target. Every request below is sent with that id.
        this.handle = FunSDK.GetId(handle, this);
        configData = new HandleConfigData<>();
    }

    @Override
    public ArrayList<NetDhcp> getDhcpList() {
        return dhcpList;
    }

    @Override
    public NetCommon getNetCommon() {
        return netCommon;
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent ex) {
        switch (msg.what) {
            case 5129: // result of writing a config
                // A negative arg1 means the write failed. The loading status is hidden and the
                // error goes to ErrorReporter along with the config name.
                if (msg.arg1 < 0) {
                    view.showStatus(false, "");
                    ErrorReporter.getInstance()
                            .handleError(msg.what, msg.arg1, ex.str, true);
                    if (ex.str.equals("NetWork.NetDHCP")) {
                        // The first call puts the box back as it was before the click. The
                        // second reads the box after that, so the fields keep the lock of the
                        // clicked value.
                        view.setDhcpChecked(!view.isDhcpEnabled());
                        view.setInputsLocked(!view.isDhcpEnabled());
                    }
                } else {
                    // A successful write is acted on only when pData holds bytes. The config name
                    // in ex.str then picks the next step.
                    if (ex.pData != null && ex.pData.length > 0) {
                        if (ex.str.equals("NetWork.NetDHCP")) {
                            // After DHCP is saved, the inputs are locked whenever DHCP is enabled,
                            // so manual addresses cannot be edited then.
                            view.setInputsLocked(view.isDhcpEnabled());
                            view.showStatus(false, "");
                        } else if (ex.str.equals("NetWork.NetDNS")) {
                            // DNS saved, now save the common network settings
                            FunSDK.DevSetConfigByJson(handle, DeviceManager.getInstance().currentDevId, "NetWork.NetCommon", configData.getSendData("NetWork.NetCommon", netCommon), -1, 5000, 0);
                        } else if (ex.str.equals("NetWork.NetCommon")) {
                            // This is the last step of the DNS-then-NetCommon save chain. The
                            // view's context is cast to Activity and closed, so the view must be
                            // hosted by an Activity.
                            view.showStatus(false, "");
                            ((Activity) view.getContext()).finish();
                        }
                    }
                }
                break;
            case 5128: // result of reading a config
                if (msg.arg1 < 0) {
                    view.showStatus(false, "");
                    ErrorReporter.getInstance()
                            .handleError(msg.what, msg.arg1, ex.str, true);
                } else {
                    if (ex.pData != null && ex.pData.length > 0) {
                        if (ex.str.equals("NetWork.NetCommon")) {
                            // configs are read in the chain NetCommon -> NetDHCP -> NetDNS
                            FunSDK.DevGetConfigByJson(handle, DeviceManager.getInstance().currentDevId,
                                    "NetWork.NetDHCP", 4096, -1, 5000, 0);
                            // The next read is requested before parsing. If parsing fails the
                            // chain still continues and these fields are just left unset.
                            if (configData.getDataObj(ByteConverter.bytesToString(ex.pData), NetCommon.class)) {
                                netCommon = (NetCommon) configData.getObj();
                                view.setIp(IpUtils.toIpAddress(netCommon.getHostIp()));
                                view.setGateway(IpUtils.toIpAddress(netCommon.getGateWay()));
                                view.setNetmask(IpUtils.toIpAddress(netCommon.getSubMask()));
                                view.setMac(netCommon.getMAC());
                            }
                        } else if (ex.str.equals("NetWork.NetDHCP")) {
                            FunSDK.DevGetConfigByJson(handle, DeviceManager.getInstance().currentDevId,
                                    "NetWork.NetDNS", 4096, -1, 5000, 0);
                            if (configData.getDataObj(ByteConverter.bytesToString(ex.pData), NetDhcp.class)) {
                                // Only the first entry of the DHCP list drives both the checkbox
                                // and the input lock.
                                dhcpList = (ArrayList<NetDhcp>) configData.getObj();
                                view.setDhcpChecked(dhcpList.get(0).isEnable());
                                view.setInputsLocked(dhcpList.get(0).isEnable());
                            }
                        } else if (ex.str.equals("NetWork.NetDNS")) {
                            if (configData.getDataObj(ByteConverter.bytesToString(ex.pData), NetDns.class)) {
                                netDns = (NetDns) configData.getObj();
                                view.setDns(IpUtils.toIpAddress(netDns.getAddress()));
                                view.setSpareDns(IpUtils.toIpAddress(netDns.getSpareAddress()));
                            }
                            // The status is hidden even when the DNS parse fails, which ends the
                            // load chain in either case.
                            view.showStatus(false, "");
                        }
                    }
                }
                break;
        }
        // Returns 0 for every message, whatever the outcome.
        return 0;
    }

    @Override
    public NetDns getNetDns() {
        return netDns;
    }

    @Override
    public void saveNetConfig() {
        view.showStatus(true, FunSDK.TS("Waiting2"));
        // The loading dialog cannot be dismissed while the write is pending.
        view.setLoadingCancelable(false);
        // Only DNS is written here. The NetCommon write is started from the DNS success branch in
        // OnFunSDKResult.
        FunSDK.DevSetConfigByJson(handle, DeviceManager.getInstance().currentDevId,
                "NetWork.NetDNS", configData.getSendData("NetWork.NetDNS", netDns), -1, 5000, 0);
    }

    @Override
    public void loadNetConfig() {
        // Starts the read chain with NetCommon. Each later read is started by the result of the
        // one before it.
        view.showStatus(true, FunSDK.TS("Loading_Cfg2"));
        view.setLoadingCancelable(false);
        FunSDK.DevGetConfigByJson(handle, DeviceManager.getInstance().currentDevId,
                "NetWork.NetCommon", 4096, -1, 5000, 0);
    }

    @Override
    public void saveDhcp() {
        // Sends dhcpList in its current state. If the write fails, the failure branch puts the
        // checkbox back.
        view.showStatus(true, FunSDK.TS("Waiting2"));
        view.setLoadingCancelable(false);
        FunSDK.DevSetConfigByJson(handle, DeviceManager.getInstance().currentDevId,
                "NetWork.NetDHCP", configData.getSendData("NetWork.NetDHCP", dhcpList), -1, 5000, 0);
    }
}
