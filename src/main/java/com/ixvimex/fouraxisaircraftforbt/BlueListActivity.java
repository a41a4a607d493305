/*
 * Lists nearby Wi-Fi networks in a pull-to-refresh list and lets the user join one by tapping a
 * row. A tap stores the chosen SSID in TargetSSID and adds a network configuration for it through
 * WifiAdmin. The receiver registered in onCreate later compares the connected SSID with
 * TargetSSID. On a match it calls Control.getControl(); otherwise it shows a toast. A separate
 * GotoControlActivity broadcast opens ControlActivity2, and onDestroy unregisters the receiver
 * that onCreate registered.
 */
package com.ixvimex.fouraxisaircraftforbt;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.ixvimex.com.gec.fouraxisaircraftforbt_adapter.WifiListAdapter;
import com.ixvimex.fouraxisaircraftforbt_control.Control;
import com.ixvimex.fouraxisaircraftforbt_utils.OtherUtil;
import com.ixvimex.fouraxisaircraftforbt_utils.WifiAdmin;
import com.ixvimex.fouraxisaircraftforbt_widget.SimpleFooter;
import com.ixvimex.fouraxisaircraftforbt_widget.SimpleHeader;
import com.ixvimex.fouraxisaircraftforbt_widget.ZrcListView;

import java.util.List;

public class BlueListActivity extends AppCompatActivity{

    /**
     * Action string that Receiver answers by starting ControlActivity2; it is checked
     * independently of the Wi-Fi state branch.
     */
    public final static String GotoControlActivity = "com.ixvimex.GotoControlActivity";

    private final static String TAG = "BlueListActivity";

    /**
     * Static and reassigned on every init_view; the refresh callback uses it to delay reading scan
     * results by 3000 ms on the main thread.
     */
    public static Handler handler;

    private List<ScanResult> scanResultList;

    private WifiListAdapter adapter;

    private WifiAdmin wifiAdmin;

    //下拉刷新库控件.
    private ZrcListView listView;

    private Toolbar toolbar;

    /**
     * SSID of the last tapped row. It stays null until the first tap, and while it is null
     * Receiver ignores CONNECTED events entirely.
     */
    private String TargetSSID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);

        // Must run first: it creates wifiAdmin and adapter, which the disconnect and scanWifi
        // calls below dereference.
        init_view();
        //注册广播.
        OtherUtil.registerReceiver(this,Receiver);
        // Called after the receiver is registered, so network state broadcasts from here on reach
        // Receiver.
        wifiAdmin.disconnect();
        scanWifi();
    }

    private void init_view() {
        handler   = new Handler();
        wifiAdmin = new WifiAdmin(this);

        //获取ActionBar控件
        toolbar  = (Toolbar) findViewById(R.id.activity_list_toolbar);
        setSupportActionBar(toolbar);

        //获取下拉刷新控件
        listView =(ZrcListView) findViewById(R.id.activity_list_listview);

        //将适配器和控件绑定
        adapter = new WifiListAdapter(this);
        listView.setAdapter(adapter);

        // 设置下拉刷新的样式（可选，但如果没有Header则无法下拉刷新）
        SimpleHeader header = new SimpleHeader(this);
        header.setTextColor(0xff0066aa);
        header.setCircleColor(0xff33bbee);
        listView.setHeadable(header);

        // 设置加载更多的样式（可选）
        SimpleFooter footer = new SimpleFooter(this);
        footer.setCircleColor(0xff33bbee);
        listView.setFootable(footer);

        // 设置列表项出现动画（可选）
        listView.setItemAnimForTopIn(R.anim.topitem_in);
        listView.setItemAnimForBottomIn(R.anim.bottomitem_in);

        // item点击事件
        listView.setOnItemClickListener(new ZrcListView.OnItemClickListener() {
            @Override
            public void onItemClick(ZrcListView zrcListView, View view, int position, long id) {
                Log.i(TAG,adapter.getItem(position).SSID);
                TargetSSID = adapter.getItem(position).SSID;

                // Built from the tapped SSID with the arguments "" and 1. Whether joining
                // succeeded is only learned later, in Receiver's CONNECTED check.
                WifiConfiguration ConfigInfo = wifiAdmin.CreateWifiInfo(TargetSSID, "", 1);
                wifiAdmin.addNetwork(ConfigInfo);
            }
        });

        //设置下拉更新的回调接口
        listView.setOnRefreshStartListener(new ZrcListView.OnStartListener() {
            @Override
            public void onStart() {
                //开始扫描WiFi
                wifiAdmin.startScan();
                // Gives the scan started above 3000 ms before results are read. The callback then
                // ends the refresh animation and replaces the adapter's list.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        listView.setRefreshSuccess();
                        adapter.setList(wifiAdmin.getWifiList());
                        for(ScanResult result : wifiAdmin.getWifiList()){
                            Log.i(TAG,result.SSID);
                        }
                    }
                }, 3000);
            }
        });

        // 设置加载更多的监听器（可选）
        listView.setOnLoadMoreStartListener(new ZrcListView.OnStartListener() {
            @Override
            public void onStart() {
            }
        });

    }

    private void scanWifi() {
        wifiAdmin.startScan();
        // Unlike the pull-to-refresh path, the list is read right after startScan with no delay,
        // so it shows whatever getWifiList returns at that moment.
        adapter.setList(wifiAdmin.getWifiList());
        for(ScanResult result : wifiAdmin.getWifiList()){
            Log.i(TAG,result.SSID);
        }
    }

    private BroadcastReceiver Receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only network state changes are handled here; the GotoControlActivity test further
            // down is not an else branch, so every intent is checked against both actions.
            if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(intent.getAction())) {
                Parcelable parcelableExtra = intent
                        .getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                if (null != parcelableExtra) {
                    NetworkInfo networkInfo = (NetworkInfo) parcelableExtra;
                    NetworkInfo.State state = networkInfo.getState();
                    if(state == NetworkInfo.State.CONNECTED) {
                        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                        String SSID = wifiInfo.getSSID();
                        //如果当前 SSID 包含目标 SSID，则表示连接成功
                        if(SSID != null && TargetSSID != null){
                            // Containment, not equality, because getSSID() usually wraps the name
                            // in double quotes: for target MyNet the connected value "MyNet" still
                            // matches.
                            if(SSID.indexOf(TargetSSID) != -1){
                                Control.getControl();
                            } else {
                                Toast.makeText(BlueListActivity.this,"无法连接到指定WIFI", Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                }
            }
            if(intent.getAction().equals(GotoControlActivity)) {
                startActivity(new Intent(BlueListActivity.this, ControlActivity2.class));
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate; without it the receiver would keep this
        // destroyed activity referenced.
        unregisterReceiver(Receiver);
    }

}
