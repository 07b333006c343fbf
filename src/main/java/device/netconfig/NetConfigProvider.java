package device.netconfig;

import com.lib.IFunSDKResult;
import com.lib.bean.NetCommon;
import com.lib.bean.NetDhcp;
import com.lib.bean.NetDns;

import java.util.ArrayList;

/**
 * Presenter side of the wired network settings screen: holds the NetCommon, NetDHCP and NetDNS
 * configs of the device and reads / writes them.
 */
public interface NetConfigProvider extends IFunSDKResult {
    ArrayList<NetDhcp> getDhcpList();

    NetCommon getNetCommon();

    NetDns getNetDns();

    /** Writes the edited NetDNS, then NetCommon. */
    void saveNetConfig();

    /** Reads NetCommon, NetDHCP and NetDNS from the device. */
    void loadNetConfig();

    /** Writes NetDHCP. */
    void saveDhcp();
}
