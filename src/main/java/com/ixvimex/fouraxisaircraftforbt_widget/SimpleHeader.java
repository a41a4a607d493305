/*
 * Draws the pull-to-refresh header as a circle plus a status line in the strip exposed above the
 * list. ZrcListView sets the state through stateChange and reads it back with getState. draw takes
 * its text from a caller's message or from the state. While loading, the circle pulses and draw
 * returns true so the list draws again.
 */
package com.ixvimex.fouraxisaircraftforbt_widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.widget.Toast;

/**
 * 简单的下拉刷新头：左边一个圆，右边一行状态文字；加载中时圆会跳动
 */
public class SimpleHeader implements Headable {

    private int mState = STATE_REST;
    private String mMsg;
    private int mTextColor = 0xff000000;
    private int mCircleColor = 0xff33bbee;
    private final int mHeight;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public SimpleHeader(Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        mHeight = (int) (50 * density);
        mPaint.setTextSize(16 * density);
    }

    public void setTextColor(int color) {
        mTextColor = color;
    }

    public void setCircleColor(int color) {
        mCircleColor = color;
    }

    @Override
    public int getState() {
        return mState;
    }

    @Override
    public void stateChange(int toState, String msg) {
        mState = toState;
        mMsg = msg;
    }

    /**
     * 每个状态的默认文字
     */
    private String text() {
        // A non-null message passed to stateChange overrides the state's default text; passing
        // null restores the default.
        if (mMsg != null) return mMsg;
        switch (mState) {
            case STATE_PULL: return "下拉刷新";
            case STATE_RELEASE: return "松开刷新";
            case STATE_LOADING: return "正在加载...";
            case STATE_SUCCESS: return "加载成功";
            case STATE_FAIL: return "加载失败";
            default: return "";
        }
    }

    @Override
    public boolean draw(Canvas canvas, int l, int t, int w, int h) {
        float r = mHeight / 5f;
        if (mState == STATE_LOADING) {
            // The radius cycles from 60 to 100 percent of its base every 600 ms. At density 2 the
            // base is 20 px, and halfway through a cycle it is 16 px.
            r = r * (0.6f + 0.4f * (SystemClock.uptimeMillis() % 600) / 600f);
        }
        mPaint.setColor(mCircleColor);
        // Circle and text sit half a header height above the bottom of the exposed strip, so they
        // stay next to the list's shifted top edge as the strip grows.
        canvas.drawCircle(l + w / 4f, t + h - mHeight / 2f, r, mPaint);
        mPaint.setColor(mTextColor);
        canvas.drawText(text(), l + w / 4f + mHeight / 2f, t + h - mHeight / 2f + mPaint.getTextSize() / 3, mPaint);
        return mState == STATE_LOADING;
    }

    @Override
    public int getHeight() {
        return mHeight;
    }

    @Override
    public void toastResultInOtherWay(Context c, int msgID) {
        Toast.makeText(c, msgID, Toast.LENGTH_SHORT).show();
    }
}
