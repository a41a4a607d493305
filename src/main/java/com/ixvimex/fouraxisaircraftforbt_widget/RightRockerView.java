/*
 * Draws a stick inside a circle and turns the touch point into two values from 1000 to 2000.
 * onSizeChanged sets the circle from the view size, and onTouchEvent moves the knob and recomputes
 * both values. onDraw paints the circles, and the getters return the last computed values.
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
 * 右摇杆：控制点在圆内跟随触摸，松手回到中心；横轴、纵轴输出 1000-2000，中位 1500，向右、向上变大
 */
public class RightRockerView extends View {

    /** 摇杆坐标轴 */
    private float RockerCircleX;
    private float RockerCircleY;
    /**
     * The travel radius is half the smaller side minus the knob radius, so the knob stays inside
     * the view at full travel.
     */
    private float RockerCircleR;

    /** 控制点坐标 */
    private float SmallRockerCircleX;
    private float SmallRockerCircleY;
    private float SmallRockerCircleR;

    private Paint paint = new Paint();

    /** 返回的坐标 */
    private int x_Value = 1500;
    private int y_Value = 1500;

    public RightRockerView(Context context) {
        this(context, null);
    }

    public RightRockerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setAntiAlias(true);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        RockerCircleX = w / 2;
        RockerCircleY = h / 2;
        // Integer division happens before the result is stored as a float. A 700 by 700 view gives
        // centre (350, 350), knob radius 100 and travel radius 250.
        SmallRockerCircleR = Math.min(w, h) / 7;
        RockerCircleR = Math.min(w, h) / 2 - SmallRockerCircleR;
        SmallRockerCircleX = RockerCircleX;
        SmallRockerCircleY = RockerCircleY;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
            float dx = event.getX() - RockerCircleX;
            float dy = event.getY() - RockerCircleY;
            float distance = (float) Math.sqrt(dx * dx + dy * dy);
            /** 触点超出摇杆范围时，将控制点限制在圆周上 */
            if (distance > RockerCircleR) {
                // Scales the offset down to the circle's edge while keeping its direction; for
                // example, dx 500, dy 0 with radius 250 becomes 250, 0.
                dx = dx * RockerCircleR / distance;
                dy = dy * RockerCircleR / distance;
            }
            SmallRockerCircleX = RockerCircleX + dx;
            SmallRockerCircleY = RockerCircleY + dy;
        } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            /** 松手回到中心 */
            SmallRockerCircleX = RockerCircleX;
            SmallRockerCircleY = RockerCircleY;
        }
        // Maps travel to 500 either side of 1500. y is negated because screen y grows downward, so
        // touching 125 right and 125 above the centre with radius 250 gives x 1750, y 1750.
        x_Value = Math.round(1500 + (SmallRockerCircleX - RockerCircleX) / RockerCircleR * 500);
        y_Value = Math.round(1500 - (SmallRockerCircleY - RockerCircleY) / RockerCircleR * 500);
        invalidate();
        // Returning true for every event keeps the later MOVE and UP events of the gesture coming
        // to this view.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(Color.WHITE);
        /** 大圆 */
        paint.setColor(0x70000000);
        canvas.drawCircle(RockerCircleX, RockerCircleY, RockerCircleR, paint);
        /** 小圆 */
        paint.setColor(0x70FF0000);
        canvas.drawCircle(SmallRockerCircleX, SmallRockerCircleY, SmallRockerCircleR, paint);
    }

    /**
     * 获得横轴的值
     */
    public int getX_Value() {
        return x_Value;
    }

    /**
     * 获得纵轴的值
     */
    public int getY_Value() {
        return y_Value;
    }
}
