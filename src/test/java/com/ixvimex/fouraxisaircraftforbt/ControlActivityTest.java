/*
 * Drives both sticks of ControlActivity and checks that the FlightController gets matching channel
 * frames. It also checks that the telemetry sent back shows in the text fields. The activity is
 * built inside the test and destroyed after it, and the lock switch is clicked before the sticks
 * move.
 */
package com.ixvimex.fouraxisaircraftforbt;

import static com.ixvimex.fouraxisaircraftforbt.TestSupport.*;

import android.view.View;
import android.widget.TextView;

import com.ixvimex.fouraxisaircraftforbt_control.Control;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import aircraft.FlightController;

/** The control screen with telemetry: two sticks fill the frames, the state answers show. */
@RunWith(RobolectricTestRunner.class)
public class ControlActivityTest {

    private static String text(ControlActivity activity, int id) {
        // Reads the shown text of a TextView by id, for string comparison.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private ActivityController<ControlActivity> controller;

    @After
    public void close() {
        controller.pause().stop().destroy();
    }

    @Test
    public void sticksFillTheFramesAndTheStateShows() throws Exception {
        FlightController aircraft = aircraft();
        controller = Robolectric.buildActivity(ControlActivity.class).setup();
        ControlActivity activity = controller.get();
        // Frames are only checked once Control reports the link connected.
        waitFor("the link", () -> Control.getControl().getState() == Control.STATE_CONNECTED);

        activity.findViewById(R.id.activity_control_switch).performClick();
        // left stick half right of its centre: throttle 500 (its height), yaw 750
        ControlActivity2Test.holdStick(activity.findViewById(R.id.activity_control_left_rocker), 0.5f, 0);
        // Right stick half left and half down: roll 1500 - 250 = 1250, and pitch is also 1250
        // because moving down lowers that value.
        ControlActivity2Test.holdStick(activity.findViewById(R.id.activity_control_right_rocker), -0.5f, 0.5f);
        waitFor("THR 500 YAW 750 ROL 1250 PIT 1250", () -> {
            byte[] f = aircraft.last(0xC0);
            return f != null && channel(f, 0) == 500 && channel(f, 1) == 750
                    && channel(f, 2) == 1250 && channel(f, 3) == 1250;
        });
        // the stand-in's state frame for those channels: roll -250 -> gyro x -250, -15 degrees
        waitFor("the telemetry", () -> text(activity, R.id.activity_control_text_val_gyr_x).equals("-250")
                && text(activity, R.id.activity_control_text_val_rol).equals("-15")
                && text(activity, R.id.activity_control_text_val_yaw).equals("-45")
                && text(activity, R.id.activity_control_text_col_thr).equals("500")
                && text(activity, R.id.activity_control_text_val_votage1).equals("3.6"));
    }
}
