/*
 * Draws a joystick on a SurfaceView and turns touches into a throttle level and two axis values. A
 * drawing thread started in surfaceCreated repaints both circles continuously from the shared
 * position fields, and surfaceDestroyed stops and joins it. onMeasure records the view size and
 * init_size derives the circle geometry from it; the touch math divides by RockerCircleR, which is
 * 0 until then. onTouchEvent clamps the control point to the outer circle, sets the throttle from
 * its height while unlocked, and derives x_Value and y_Value, which callers read through the
 * getters while lock arms or disarms the throttle.
 */
package com.ixvimex.fouraxisaircraftforbt_widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

/**
 * 摇杆View
 */
public class LeftRockerView extends SurfaceView implements SurfaceHolder.Callback, Runnable {

    private static final String TAG = "RockerView";

    /** 控制点坐标 */
    private float SmallRockerCircleX;
    private float SmallRockerCircleY;
    private float SmallRockerCircleR;

    /** 摇杆坐标轴 */
    private int RockerCircleX;
    private int RockerCircleY;
    private int RockerCircleR;

    /** 线程 */
    private Thread thread;
    private volatile boolean ThreadState = false;
    private SurfaceHolder surfaceHolder;
    /**
     * Overwritten by each draw call with the result of lockCanvas.
     */
    private Canvas canvas;
    private Paint paint;

    /** SurfaceView的宽高 */
    private int width = 0;
    private int height = 0;

    /** 返回的坐标 */
    private int x_Value = 1500; //1500 的中位
    /**
     * Both start at 1500; after a touch x_Value lies in 0..3000 and y_Value in 1000..2000.
     */
    private int y_Value = 1500;

    /** 油门值 */
    private int thr_offset=0;

    /**
     * Starts locked, so the throttle stays 0 until lock(false) is called.
     */
    private boolean lock_State=true;

    public LeftRockerView(Context context) {
        this(context, null);
    }

    public LeftRockerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LeftRockerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        surfaceHolder = getHolder();
        surfaceHolder.addCallback(this);
        paint = new Paint();
        paint.setAntiAlias(true);
        setFocusable(true);
        setFocusableInTouchMode(true);
    }

    private void init_size() {
        // 摇杆轴
        RockerCircleX = width / 2;
        RockerCircleY = height / 2;
        // For a width of 700 the outer radius is 350 - 100 = 250 and the knob radius 100, leaving
        // room for the knob at the rim.
        RockerCircleR = width / 2 - width/7;

        // 操作点
        SmallRockerCircleX = width / 2;
        // The knob starts at the bottom of the outer circle, the zero-throttle position; for a 700
        // x 700 view that is y = 350 + 250 = 600.
        SmallRockerCircleY = RockerCircleY +RockerCircleR;
        SmallRockerCircleR = width / 7;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        ThreadState = true;
        // A new Thread is made on every surface creation, since a Thread cannot be started again
        // once it has run.
        thread = new Thread(this);   //创建绘制线程
        thread.start();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        ThreadState = false;
        // The surface is gone once this returns, so the draw thread is waited for.
        try {
            thread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void run() {
        // Redraws without pausing until the surface is destroyed; ThreadState is written on the UI
        // thread and is volatile, so the loop sees the change.
        while (ThreadState) {
            draw();   //绘制摇操
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

            // Returning true below keeps the rest of the gesture's MOVE and UP events coming to
            // this view.
            if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction()==MotionEvent.ACTION_MOVE) //按下状态或移动状态下执行
        {
            // The distance uses int-truncated coordinates; a touch on or beyond the rim is
            // projected onto the circle at the touch's angle, so the knob's center stays on or
            // inside the outer circle.
            if (Math.sqrt(Math.pow((RockerCircleX - (int) event.getX()), 2) + Math.pow((RockerCircleY - (int) event.getY()), 2)) >= RockerCircleR) {
            /** 触点超出摇杆范围时，将控制点限制在圆周上 */
                double tempRad = getRad(RockerCircleX, RockerCircleY, event.getX(), event.getY());
                getXY(RockerCircleX, RockerCircleY, RockerCircleR, tempRad);
            } else {
                SmallRockerCircleX = (int) event.getX();
                SmallRockerCircleY = (int) event.getY();

            }

            /** 只有解锁时才计算油门 */
            if (lock_State==false) {
                // The throttle below is measured from the knob's y: for a 700 x 700 view, y = 600
                // (bottom) gives 1000 - 500/500*1000 = 0, y = 350 gives 500, and y = 100 (top)
                // gives 1000; the formula assumes the circle's top lies at y = SmallRockerCircleR,
                // which holds when height equals width.
                Log.i(TAG, "SmallRockerCircleY = " + String.valueOf(SmallRockerCircleY));
                Log.i(TAG, "RockerCircleR" + String.valueOf(RockerCircleR));

                /** 控制点越靠上油门越大，限制在0-1000之间*/
                thr_offset = 1000 - (int)((SmallRockerCircleY-SmallRockerCircleR)/(RockerCircleR*2)*1000);
                thr_offset = constrain(thr_offset,0,1000);
            }
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            /** 横向回到初始状态，油门不复位 */
            SmallRockerCircleX = width / 2;
        }

        /** 根据控制点位置计算输出值 */
        x_Value = constrain((1500 + (SmallRockerCircleX - RockerCircleX)/RockerCircleR * -1500),0,3000);
        // 1500 + offset × -500 spans 1000..2000, 1500 at the center and 2000 at the top.
        y_Value = constrain(1500 + (SmallRockerCircleY - RockerCircleY)/RockerCircleR *-500,1000,2000);

        // x_Value above runs opposite to the knob: left rim 3000, center 1500, right rim 0, and a
        // knob R/2 right of center gives 1500 - 750 = 750; the numerator is a float, so dividing
        // by the int radius keeps fractions.
        Log.i(TAG, "x_Value = " + String.valueOf(x_Value));
        Log.i(TAG, "y_Value = " + String.valueOf(y_Value));

        // The knob itself is repainted by the drawing thread, which reads the fields just updated.
        postInvalidate();//刷新UI绘制

        return true;
    }

    /**
     * 获得摇杆的角度
     */
    public double getRad(float px1, float py1, float px2, float py2) {
        //以摇杆中心为原点，求触点的相对位置
        float x = px2 - px1;
        // Screen y grows downward; y is flipped here, but since it is only squared below, the sign
        // of the angle comes from the py2 < py1 test.
        float y = py1 - py2;
        //斜边长度
        float xie = (float) Math.sqrt(Math.pow(x, 2) + Math.pow(y, 2));
        //求出余弦值
        float cosAngle = x / xie;
        //用反三角函数求弧度
        float rad = (float) Math.acos(cosAngle);
        //触点在中心上方时取负角
        if (py2 < py1) {
            // A touch straight above the center gives acos(0) = π/2, negated to -π/2, so getXY's
            // sin term puts the knob at centerY - R, the top of the circle.
            rad = -rad;
        }
        return rad;
    }

    /**
     * 控制摇杆的移动位置
     */
    public void getXY(float centerX, float centerY, float R, double rad) {
        // Places the knob on the circle of radius R at angle rad, where positive angles point down
        // on screen.
        SmallRockerCircleX = (float) (R * Math.cos(rad)) + centerX;//点的横座标
        SmallRockerCircleY = (float) (R * Math.sin(rad)) + centerY;    //点的纵坐标
    }

    /**
     * 绘制摇杆
     */
    public void draw() {
        try {
            // lockCanvas can return null when the surface is not available; the next call then
            // throws, the empty catch swallows it, and the null check in finally skips unlocking.
            canvas = surfaceHolder.lockCanvas();   //开始锁定当前的Canvas
            canvas.drawColor(Color.WHITE); //背景色

            /** 大圆 */
            paint.setColor(0x70000000);
            canvas.drawCircle(RockerCircleX, RockerCircleY, RockerCircleR, paint);

            /** 小圆 */
            paint.setColor(0x70FF0000);
            canvas.drawCircle(SmallRockerCircleX, SmallRockerCircleY, SmallRockerCircleR, paint);

        } catch (Exception e) {

        } finally {
            try {
                if (canvas != null)
                    surfaceHolder.unlockCanvasAndPost(canvas);  // 结束锁定画图，并提交改变
            } catch (Exception e) {

            }
        }
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        /** 得到SurfaceView的宽高 */
        if(width!=height||width==0||height==0) {
            // Sizes are re-read only while the recorded width and height differ or either is 0;
            // once a square size is recorded, later measure passes keep it and init_size is not
            // repeated.
            int widthSize = View.MeasureSpec.getSize(widthMeasureSpec);
            int hightSize = View.MeasureSpec.getSize(heightMeasureSpec);
            width = widthSize;
            height = hightSize;

            /** 根据宽高初始化摇杆尺寸 */
            init_size();

        }

        setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * 约束值 (min-max)
     */
    public int constrain(float x,int min,int max)
    {
        // Clamps, then truncates toward zero, so 499.9 in a 0..1000 range becomes 499.
        if(x<min)
            x = min;
        return (int) (x>max ? max : x);
    }

    /**
     * 获得横轴的值
     */
    public int getX_Value()
    {
        return x_Value;
    }

    /**
     * 获得纵轴的值
     */
    public int getY_Value()
    {
        return y_Value;
    }

    /**
     * 获得油门值
     */
    public int get_thr()
    {
        return thr_offset;
    }

    /**
     * 上锁或解锁，解锁后允许手动操作
     */
    public void lock(boolean switchs){
        // Locking zeroes the throttle but leaves the knob, x_Value and y_Value where they are;
        // after unlocking the throttle stays 0 until the next touch sets it.
        lock_State=switchs;
        if(lock_State){
            thr_offset=0;//如果上锁，则清零油门
        }
    }

}
