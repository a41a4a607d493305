/*
 * Registers one receiver for both Wi-Fi network state changes and the
 * BlueListActivity.GotoControlActivity action. A screen therefore gets both kinds of intent
 * through a single onReceive.
 */
package com.ixvimex.fouraxisaircraftforbt_utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;

import com.ixvimex.fouraxisaircraftforbt.BlueListActivity;

/**
 * 其他工具
 */
public class OtherUtil {

    /**
     * 注册 WiFi 状态变化和跳转控制页面的广播
     */
    public static void registerReceiver(Context context, BroadcastReceiver receiver) {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        intentFilter.addAction(BlueListActivity.GotoControlActivity);
        context.registerReceiver(receiver, intentFilter);
    }
}
