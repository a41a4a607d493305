/*
 * Wraps the system WifiManager for scanning, reading scan results, disconnecting and joining a
 * network built from an SSID and a password. CreateWifiInfo builds the configuration that
 * addNetwork then registers and enables, so callers use them in that order.
 */
package com.ixvimex.fouraxisaircraftforbt_utils;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import java.util.List;

/**
 * WiFi 管理：扫描、断开、创建配置并连接
 */
public class WifiAdmin {

    private WifiManager mWifiManager;

    public WifiAdmin(Context context) {
        mWifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    public void startScan() {
        mWifiManager.startScan();
    }

    public List<ScanResult> getWifiList() {
        return mWifiManager.getScanResults();
    }

    public void disconnect() {
        mWifiManager.disconnect();
    }

    /**
     * 创建 WiFi 配置，type 为 1 时是没有密码的开放网络，其他为 WPA 加密
     */
    public WifiConfiguration CreateWifiInfo(String SSID, String password, int type) {
        WifiConfiguration config = new WifiConfiguration();
        // WifiConfiguration takes the SSID and the pre-shared key as quoted text, so MyNet is
        // stored as "MyNet" with the quotes included.
        config.SSID = "\"" + SSID + "\"";
        if (type == 1) {
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        } else {
            config.preSharedKey = "\"" + password + "\"";
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
        }
        return config;
    }

    /**
     * 添加网络并连接
     */
    public void addNetwork(WifiConfiguration config) {
        int netId = mWifiManager.addNetwork(config);
        // Passing true asks the system to connect to this network, disabling the other configured
        // networks while it tries.
        mWifiManager.enableNetwork(netId, true);
    }
}
