/*
 * Turns a vertical touch into a throttle from 0 at the bottom to 1000 at the top and draws it as a
 * filled bar. setValueChange gates the touch path. While it is off, the bar is grey and held at 0.
 */
package com.ixvimex.fouraxisaircraftforbt_widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 油门条：触点越靠上油门越大（0-1000），只有允许改变时才跟随触摸
 */
public class thr_bar extends View {

    /** 油门值 */
    public int thr_value = 0;

    private boolean valueChange = false;
    private Paint paint = new Paint();

    public thr_bar(Context context) {
        this(context, null);
    }

    public thr_bar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setAntiAlias(true);
    }

    /**
     * 允许或禁止改变油门，禁止时油门清零
     */
    public void setValueChange(boolean change) {
        valueChange = change;
        if (!change) {
            thr_value = 0;
        }
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        if (valueChange && getHeight() > 0 && (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE)) {
            // Height 400 with a touch at y 100 gives (400 - 100) / 400 * 1000 = 750. Touches above
            // or below the view are clamped to 1000 or 0.
            int value = (int) ((getHeight() - event.getY()) / getHeight() * 1000);
            thr_value = Math.max(0, Math.min(1000, value));
            invalidate();
        }
        // Events are consumed even while locked, so the gesture's later events keep coming to this
        // view.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        paint.setColor(0x70000000);
        canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
        paint.setColor(valueChange ? 0xB0FF0000 : Color.GRAY);
        canvas.drawRect(0, getHeight() - getHeight() * thr_value / 1000f, getWidth(), getHeight(), paint);
    }
}
