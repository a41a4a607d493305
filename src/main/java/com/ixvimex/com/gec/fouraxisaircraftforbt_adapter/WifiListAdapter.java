/*
 * Lists Wi-Fi scan results, one text row per network, each showing its SSID. Callers pass a fresh
 * result list to setList, which replaces the held list and tells attached views to redraw. getView
 * reuses a recycled row when it is given one.
 */
package com.ixvimex.com.gec.fouraxisaircraftforbt_adapter;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * WiFi 列表适配器，每一行显示一个扫描到的 WiFi 的 SSID
 */
public class WifiListAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    /**
     * Starts empty, so getCount returns 0 before the first scan arrives.
     */
    private List<ScanResult> list = new ArrayList<ScanResult>();

    public WifiListAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    public void setList(List<ScanResult> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public ScanResult getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // simple_list_item_1 has a TextView as its root, which is why the row itself is cast
            // to TextView below.
            convertView = inflater.inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        ((TextView) convertView).setText(getItem(position).SSID);
        return convertView;
    }
}
