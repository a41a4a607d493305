/*
 * Checks ControlActivity2's lock switch, throttle bar and right stick against the frames a
 * FlightController receives, and also checks the settings button and closing on Wi-Fi loss. Each
 * test opens the activity and waits for Control to report connected first. Frames with code 0xC0
 * carry the four channels read by channel(f, 0) to channel(f, 3).
 */
package com.ixvimex.fouraxisaircraftforbt;

import static com.ixvimex.fouraxisaircraftforbt.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.net.NetworkInfo;
import android.view.MotionEvent;
import android.view.View;

import com.ixvimex.fouraxisaircraftforbt_control.Control;
import com.ixvimex.fouraxisaircraftforbt_widget.RightRockerView;
import com.ixvimex.fouraxisaircraftforbt_widget.thr_bar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import aircraft.FlightController;

/** The control screen: the lock switch gates the frames that the throttle bar and stick fill. */
@RunWith(RobolectricTestRunner.class)
public class ControlActivity2Test {

    private FlightController aircraft;
    private ActivityController<ControlActivity2> controller;

    @Before
    public void open() throws Exception {
        aircraft = aircraft();
        controller = Robolectric.buildActivity(ControlActivity2.class).setup();
        waitFor("the link", () -> Control.getControl().getState() == Control.STATE_CONNECTED);
    }

    @After
    public void close() {
        if (!controller.get().isDestroyed()) controller.pause().stop().destroy();
    }

    /** Puts a finger on the stick at (dx, dy) of its radius from the centre. */
    static void holdStick(View stick, float dx, float dy) {
        int w = stick.getWidth(), h = stick.getHeight(), s = Math.min(w, h);
        // Uses the same integer arithmetic as RightRockerView's travel radius, so dx and dy are
        // fractions of the real travel. A 700 px square gives r 250, and (0.5, -0.5) touches 125
        // right of and 125 above the centre.
        float r = s / 2 - s / 7;
        touch(stick, MotionEvent.ACTION_DOWN, w / 2 + dx * r, h / 2 + dy * r);
    }

    private void assertNoFramesFor(long ms) {
        // The short idle first lets frames already in flight arrive before the count is taken.
        idle(100);
        int frames = aircraft.count(0xC0);
        idle(ms);
        assertEquals(frames, aircraft.count(0xC0));
    }

    @Test
    public void unlockedTheThrottleBarAndStickFillTheFrames() {
        ControlActivity2 activity = controller.get();
        thr_bar bar = activity.findViewById(R.id.activity_control2_thrbar);
        RightRockerView stick = activity.findViewById(R.id.activity_control2_rightRocker);
        View lock = activity.findViewById(R.id.activity_control_switch);

        // While locked at the start, no channel frames may be sent.
        assertNoFramesFor(300);

        lock.performClick();
        // A quarter of the height from the top is three quarters up the bar, so the throttle reads
        // 750.
        touch(bar, MotionEvent.ACTION_DOWN, bar.getWidth() / 2f, bar.getHeight() / 4f);
        holdStick(stick, 0.5f, -0.5f);
        waitFor("THR 750 YAW 1500 ROL 1750 PIT 1750", () -> {
            byte[] f = aircraft.last(0xC0);
            return f != null && channel(f, 0) == 750 && channel(f, 1) == 1500
                    && channel(f, 2) == 1750 && channel(f, 3) == 1750;
        });
        // The frame is 32 bytes long, and its third byte must be 28.
        byte[] f = aircraft.last(0xC0);
        assertEquals(34, f.length + 2); // CR LF follow the frame
        assertEquals(28, f[2]);

        lock.performClick();
        // Locking again must clear the throttle and stop the frames.
        assertEquals(0, bar.thr_value);
        assertNoFramesFor(300);
    }

    @Test
    public void settingsButtonOpensSettings() {
        controller.get().findViewById(R.id.activity_control_btn_set).performClick();
        assertEquals(SettingActivity.class.getName(),
                shadowOf(controller.get()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void wifiDisconnectedToastsAndCloses() {
        broadcastWifi(NetworkInfo.State.DISCONNECTED);
        // A disconnected network state must show the unConnect toast and leave the screen
        // finishing.
        assertEquals(controller.get().getString(R.string.unConnect), ShadowToast.getTextOfLatestToast());
        assertTrue(controller.get().isFinishing());
    }
}
