/*
 * Draws the load-more indicator as a circle centred in the strip the list exposes at its bottom.
 * The radius is a quarter of the exposed height, capped at a quarter of a 50 dp height.
 */
package com.ixvimex.fouraxisaircraftforbt_widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * 简单的加载更多底部：居中画一个圆，上拉越多圆越大
 */
public class SimpleFooter implements Footable {

    private int mCircleColor = 0xff33bbee;
    private final int mHeight;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public SimpleFooter(Context context) {
        mHeight = (int) (50 * context.getResources().getDisplayMetrics().density);
    }

    public void setCircleColor(int color) {
        mCircleColor = color;
    }

    @Override
    public boolean draw(Canvas canvas, int l, int t, int w, int h) {
        mPaint.setColor(mCircleColor);
        // At density 2 the cap height is 100 px, so a 40 px pull gives radius 10, and any pull
        // past 100 px stays at 25.
        canvas.drawCircle(l + w / 2f, t + h / 2f, Math.min(h, mHeight) / 4f, mPaint);
        return false;
    }

    @Override
    public int getHeight() {
        return mHeight;
    }
}
