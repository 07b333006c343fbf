/*
 * Joins WiFi networks through a shared WifiManager. connect turns WiFi on, waits while it is still
 * enabling, reuses or builds a WifiConfiguration, then adds and enables it exclusively.
 * enableSavedNetwork switches to an already saved network instead. getInstance and
 * getInstanceForManager fill the same static instance, so whichever runs first decides which
 * WifiManager later calls use.
 */
package app.util;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import java.util.List;

public class WifiConnector {
    public static WifiConnector instance;
    public WifiManager wifiManager;

    public WifiConnector(){
    }

    public WifiConnector(Context context){
        wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    /**
     * Once instance exists, the context argument is ignored, including when getInstanceForManager
     * created it.
     */
    public static WifiConnector getInstance(Context context){
        if(instance == null){
            instance = new WifiConnector(context);
        }
        return instance;
    }

    public static WifiConnector getInstanceForManager(WifiManager wifiManager){
        if(instance == null){
            instance = new WifiConnector();
            instance.wifiManager = wifiManager;
        }
        return instance;
    }

    public static enum SecurityType {
        WIFICIPHER_WEP,
        WIFICIPHER_WPA,
        WIFICIPHER_NOPASS,
        WIFICIPHER_INVALID
    }

    public boolean connect(String SSID, String Password, SecurityType type){
        if(!ensureWifiEnabled()){
            return false;
        }

        // Polls every 100 ms while the state is ENABLING, blocking the calling thread until the
        // state changes; it does not wait for ENABLED specifically.
        while (wifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLING) {
            try {
                // 为了避免程序一直while循环，让它睡个100毫秒在检测……
                Thread.currentThread().sleep(100);
            } catch (InterruptedException ie) {

            }
        }

        WifiConfiguration wifiConfig = createConfiguration(SSID, Password, type);
        if (wifiConfig == null) {
            return false;
        }

        // Passing true to enableNetwork asks the system to disable other configured networks so
        // that this one is chosen.
        int id = wifiManager.addNetwork(wifiConfig);
        return wifiManager.enableNetwork(id, true);
    }

    public boolean connectDefault(String SSID){
        // Joins as WPA with a fixed built-in password.
        return connect(SSID, "1234567890", SecurityType.WIFICIPHER_WPA);
    }

    public boolean enableSavedNetwork(String SSID){
        if(!ensureWifiEnabled()){
            return false;
        }

        WifiConfiguration wifiConfig = null;
        List<WifiConfiguration> localList = wifiManager.getConfiguredNetworks();
        if(localList == null){
            return false;
        }
        for (WifiConfiguration config : localList){
            // Surrounding quotes are stripped from both sides before comparing, so a saved SSID
            // stored in quotes matches an unquoted argument of the same name.
            if(AppUtils.stripQuotes(config.SSID).equals(AppUtils.stripQuotes(SSID))){
                wifiConfig = config;
                break;
            }
        }

        if(wifiConfig == null){
            return false;
        }

        return wifiManager.enableNetwork(wifiConfig.networkId, true);
    }

    public final WifiConfiguration createConfiguration(String ssid, String pwd, SecurityType type){
        // An existing saved configuration is returned as is, so pwd and type are ignored for known
        // networks and a changed password is not applied.
        WifiConfiguration exist = findConfiguration(ssid);
        if(exist != null){
            // 历史中已经存在这个记录的话，就直接使用
            return exist;
        }

        WifiConfiguration newConfig = new WifiConfiguration();
        newConfig.allowedAuthAlgorithms.clear();
        newConfig.allowedGroupCiphers.clear();
        newConfig.allowedKeyManagement.clear();
        newConfig.allowedPairwiseCiphers.clear();
        newConfig.allowedProtocols.clear();
        // Android expects the SSID in quotes for a plain-text network name.
        newConfig.SSID = "\"" + ssid + "\"";

        // WIFICIPHER_INVALID falls to default and returns null, which makes connect return false.
        switch (type) {
            case WIFICIPHER_NOPASS:
                newConfig.wepKeys[0] = "\"\"";
                newConfig.status = WifiConfiguration.Status.ENABLED;
                newConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                newConfig.wepTxKeyIndex = 0;
                break;
            case WIFICIPHER_WEP:
                // WEP uses shared-key authentication, takes the password as key 0 and marks the
                // SSID as hidden.
                newConfig.hiddenSSID = true;
                newConfig.wepKeys[0] = "\"" + pwd + "\"";
                newConfig.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
                newConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);
                newConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
                newConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
                newConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
                newConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                newConfig.wepTxKeyIndex = 0;
                break;
            case WIFICIPHER_WPA:
                newConfig.preSharedKey = "\"" + pwd + "\"";
                newConfig.hiddenSSID = false;
                newConfig.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
                newConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
                newConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
                newConfig.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
                newConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
                newConfig.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
                newConfig.status = WifiConfiguration.Status.ENABLED;
                break;
            default:
                return null;
        }

        return newConfig;
    }

    public final WifiConfiguration findConfiguration(String ssid){
        WifiConfiguration result = null;
        List<WifiConfiguration> localList = wifiManager.getConfiguredNetworks();
        for (WifiConfiguration config : localList){
            // Matches only the exact quoted form, unlike enableSavedNetwork, which strips quotes
            // on both sides.
            if(config.SSID.equals("\"" + ssid + "\"")){
                result = config;
                break;
            }
        }
        return result;
    }

    public boolean ensureWifiEnabled(){
        // Returns the result of the enable request, which can be true while the radio is still
        // ENABLING; the polling loop in connect covers that gap.
        if (!wifiManager.isWifiEnabled()) {
            return wifiManager.setWifiEnabled(true);
        } else {
            return true;
        }
    }
}
