/*
 * Adapts a string array for a Spinner. The closed spinner uses the platform's simple item layout,
 * and the open list uses the dropdown item layout.
 */
package com.ixvimex.com.gec.fouraxisaircraftforbt_adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

/**
 * 下拉框适配器，每一项显示一个字符串
 */
public class SpinnerAdapter extends ArrayAdapter<String> {

    public SpinnerAdapter(Context context, String[] items) {
        super(context, android.R.layout.simple_spinner_item, items);
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    }
}
