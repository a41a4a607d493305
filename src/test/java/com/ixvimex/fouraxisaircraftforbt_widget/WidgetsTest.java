/*
 * Unit tests of the custom joystick and throttle-bar views, run with no activity. sized() forces
 * each view to 200×200 pixels. touch() calls onTouchEvent directly, so only the view's own
 * handling runs, with no dispatch or listeners. The tests check channel values between 1000 and
 * 2000 around a 1500 centre, holding at the rim, springing back on release, and the lock and
 * value-change switches that zero the throttle.
 */
package com.ixvimex.fouraxisaircraftforbt_widget;

import static org.junit.Assert.*;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The sticks' and the throttle bar's own rules. */
@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {

    private static <V extends View> V sized(V view) {
        // EXACTLY gives a 200 px side, which puts the centre at (100, 100) as the touch
        // coordinates below assume.
        int spec = View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY);
        view.measure(spec, spec);
        view.layout(0, 0, 200, 200);
        return view;
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        // Unlike TestSupport.touch, this skips dispatchTouchEvent and any touch listener.
        view.onTouchEvent(event);
        event.recycle();
    }

    @Test
    public void rightStickRestsAtTheMiddleStopsAtTheRimAndSpringsBack() {
        RightRockerView stick = sized(new RightRockerView(RuntimeEnvironment.getApplication()));
        assertEquals(1500, stick.getX_Value());
        assertEquals(1500, stick.getY_Value());
        // Upward raises Y; a point far outside is held at the rim, so it reads 2000 rather than
        // more.
        touch(stick, MotionEvent.ACTION_DOWN, 100, -400);   // far above: held at the rim
        assertEquals(1500, stick.getX_Value());
        assertEquals(2000, stick.getY_Value());
        touch(stick, MotionEvent.ACTION_MOVE, 900, 100);    // far right
        assertEquals(2000, stick.getX_Value());
        assertEquals(1500, stick.getY_Value());
        // An offset of 36 px on each axis reads as half deflection, 250 below centre on both:
        // leftward lowers X and downward lowers Y.
        touch(stick, MotionEvent.ACTION_MOVE, 100 - 36, 100 + 36);   // inside: half left, half down
        assertEquals(1250, stick.getX_Value());
        assertEquals(1250, stick.getY_Value());
        // Release springs both axes back to 1500.
        touch(stick, MotionEvent.ACTION_UP, 100 - 36, 100 + 36);
        assertEquals(1500, stick.getX_Value());
        assertEquals(1500, stick.getY_Value());
    }

    @Test
    public void throttleBarMovesOnlyWhileValueChangeIsOn() {
        thr_bar bar = sized(new thr_bar(RuntimeEnvironment.getApplication()));
        touch(bar, MotionEvent.ACTION_DOWN, 50, 50);
        // Before setValueChange(true), a touch leaves the value at 0.
        assertEquals(0, bar.thr_value);
        bar.setValueChange(true);
        touch(bar, MotionEvent.ACTION_DOWN, 50, 50);
        // At y 50 on the 200 px bar the value is 750; at y -30, above the top, it holds at 1000.
        assertEquals(750, bar.thr_value);
        touch(bar, MotionEvent.ACTION_MOVE, 50, -30);
        assertEquals(1000, bar.thr_value);
        touch(bar, MotionEvent.ACTION_UP, 50, -30);
        // Unlike the sticks, the bar keeps its value after release.
        assertEquals(1000, bar.thr_value);
        bar.setValueChange(false);
        // Turning value change off resets the value to 0 without a touch.
        assertEquals(0, bar.thr_value);
    }

    @Test
    public void leftStickThrottleIsZeroWhileLocked() {
        LeftRockerView stick = sized(new LeftRockerView(RuntimeEnvironment.getApplication()));
        // A new stick is locked, so even the top of the pad gives no throttle.
        touch(stick, MotionEvent.ACTION_DOWN, 100, 0);
        assertEquals(0, stick.get_thr());
        stick.lock(false);
        touch(stick, MotionEvent.ACTION_DOWN, 100, 100);
        // Unlocked, the centre gives 500, whereas the Y value centres at 1500 in the next test.
        assertEquals(500, stick.get_thr());
        stick.lock(true);
        // Locking again zeroes the throttle with no touch.
        assertEquals(0, stick.get_thr());
    }

    @Test
    public void leftSticksCentreAt1500() {
        LeftRockerView stick = sized(new LeftRockerView(RuntimeEnvironment.getApplication()));
        touch(stick, MotionEvent.ACTION_DOWN, 100, 100);
        assertEquals(1500, stick.getY_Value());
        touch(stick, MotionEvent.ACTION_MOVE, 100, -400);   // held at the top of the rim
        assertEquals(2000, stick.getY_Value());
        LeftRockerView2 stick2 = sized(new LeftRockerView2(RuntimeEnvironment.getApplication()));
        touch(stick2, MotionEvent.ACTION_DOWN, 100, 100);
        assertEquals(1500, stick2.getX_Value());
        touch(stick2, MotionEvent.ACTION_MOVE, -400, 100);  // held at the left of the rim
        // Unlike RightRockerView, where leftward lowers X, this stick's X rises to 2000 at the
        // left rim.
        assertEquals(2000, stick2.getX_Value());
    }
}
