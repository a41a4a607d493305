/*
 * Tells whether the device's Android API level is at least apiNo.
 */
package com.ixvimex.fouraxisaircraftforbt_utils;

import android.os.Build;

/*
API工具类
 */
public class APIUtil {

    public static boolean isSupport(int apiNo)
    {
      return Build.VERSION.SDK_INT>=apiNo;
    }
}
