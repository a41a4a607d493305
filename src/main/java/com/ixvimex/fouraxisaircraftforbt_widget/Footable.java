package com.ixvimex.fouraxisaircraftforbt_widget;

import android.graphics.Canvas;

/**
 *  自定义 Pull2Refresh 底布局。
 */
public interface Footable {
    /**
     * 画自定义 footer view
     */
    boolean draw(Canvas canvas, int l, int t, int w, int h);

    /**
     * Height the footer takes, used by the caller for layout.
     */
    int getHeight();
}
