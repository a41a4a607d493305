/*
 * Shows a long toast with string resource StringID resolved through the given Context.
 */
package com.ixvimex.fouraxisaircraftforbt_utils;

import android.content.Context;
import android.widget.Toast;

/**
 *  所有Toast提示
 */
public class ToastUtil {
    public static void toast(Context c, int StringID) {
        Toast.makeText(c, c.getString(StringID), Toast.LENGTH_LONG).show();
    }

}
