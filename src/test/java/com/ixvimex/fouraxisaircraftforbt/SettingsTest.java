/*
 * Runs SettingActivity's PID and posture fragments against a FlightController. Values typed into
 * fields must go out as frames, checked by code and count. Pulling a fragment's list down must
 * read the aircraft's values back into the fields. Out-of-range input must show an error and send
 * nothing. Each test starts once Control reports connected, and click idles 500 ms so sends and
 * messages settle before checks.
 */
package com.ixvimex.fouraxisaircraftforbt;

import static com.ixvimex.fouraxisaircraftforbt.TestSupport.*;
import static org.junit.Assert.*;

import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.ixvimex.fouraxisaircraftforbt_control.Control;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowView;

import aircraft.FlightController;

/** The settings round-trip with the aircraft: PID tuning and posture calibration. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsTest {

    /**
     * Field order matches the frame: roll P, I, D, then pitch, then yaw, so field i is channel i.
     */
    private static final int[] PID = {
            R.id.fragment_pidset_rol_p_value, R.id.fragment_pidset_rol_i_value, R.id.fragment_pidset_rol_d_value,
            R.id.fragment_pidset_pit_p_value, R.id.fragment_pidset_pit_i_value, R.id.fragment_pidset_pit_d_value,
            R.id.fragment_pidset_yaw_p_value, R.id.fragment_pidset_yaw_i_value, R.id.fragment_pidset_yaw_d_value};
    /**
     * Accelerometer x, y, z, then gyro x, y, z, in the frame's channel order.
     */
    private static final int[] POSTURE = {
            R.id.fragment_posture_acc_x_value, R.id.fragment_posture_acc_y_value, R.id.fragment_posture_acc_z_value,
            R.id.fragment_posture_gyr_x_value, R.id.fragment_posture_gyr_y_value, R.id.fragment_posture_gyr_z_value};

    private FlightController aircraft;
    private ActivityController<SettingActivity> controller;
    private SettingActivity activity;

    @Before
    public void open() throws Exception {
        aircraft = aircraft();
        // the pull-to-refresh spinner reports its end from real view animations and drawing
        ShadowView.setUseRealViewAnimations(true);
        ShadowView.setUseRealDrawTraversals(true);
        controller = Robolectric.buildActivity(SettingActivity.class).setup();
        activity = controller.get();
        waitFor("the link", () -> Control.getControl().getState() == Control.STATE_CONNECTED);
    }

    @After
    public void close() {
        controller.pause().stop().destroy();
        Control.getControl().stop();
    }

    private void type(int[] fields, String... values) {
        // Only the first values.length fields are set; the rest keep their text.
        for (int i = 0; i < values.length; i++) {
            ((EditText) activity.findViewById(fields[i])).setText(values[i]);
        }
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        idle(500);
    }

    private String snackbar() {
        TextView text = activity.getWindow().getDecorView().findViewById(android.support.design.R.id.snackbar_text);
        // Returns null when no snackbar is showing.
        return text == null ? null : text.getText().toString();
    }

    private static long timers() {
        // Counts live threads that carry java.util.Timer's default names.
        return Thread.getAllStackTraces().keySet().stream()
                .filter(t -> t.getName().startsWith("Timer-") && t.isAlive()).count();
    }

    /**
     * Pulls the fragment's list down and waits until the fields show the aircraft's values, and
     * until the timer that hides the spinner has ended.
     */
    private void refreshShows(int swipe, int[] fields, int... values) {
        long timers = timers();
        View view = activity.findViewById(swipe);
        // A long downward drag from near the top, to trigger the pull-to-refresh.
        drag(view, view.getWidth() / 2f, 10, 10 + 2 * view.getHeight());
        for (int i = 0; i < values.length; i++) {
            int id = fields[i];
            String value = String.valueOf(values[i]);
            waitFor("field " + i + " = " + value, () -> text(id).equals(value));
        }
        // Waiting for the timer threads to drop back keeps a pending spinner timer from running
        // into the next test.
        waitFor("the refresh timer to end", () -> timers() == timers);
    }

    private void assertSent(int code, int count, int... values) {
        // Waits for at least count frames with the code and checks the last one's channels. It
        // then requires exactly count, so no extra frame was sent.
        waitFor(count + " frames", () -> aircraft.count(code) >= count);
        byte[] frame = aircraft.last(code);
        for (int i = 0; i < values.length; i++) {
            assertEquals("value " + i, values[i], channel(frame, i));
        }
        assertEquals(count, aircraft.count(code));
    }

    @Test
    public void outerLoopIsSentTimesAHundredAndReadBack() {
        int sent = aircraft.count(0x10);
        type(PID, "5", "20", "30", "", "50", "60", "70", "80", "0");
        click(R.id.fragment_pidset_rol_p_add);
        click(R.id.fragment_pidset_rol_p_add);
        // Yaw D is already 0, so subtracting shows numberError2 and leaves it at 0.
        click(R.id.fragment_pidset_yaw_d_sub);
        assertEquals(activity.getString(R.string.numberError2), snackbar());
        long start = System.currentTimeMillis();
        activity.findViewById(R.id.fragment_pidset_send).performClick();
        // performClick must return within a second; the frames are awaited afterward.
        assertTrue("the screen is held while sending", System.currentTimeMillis() - start < 1000);
        idle(500);
        // Outer-loop values go out times 100. Roll P is 5 plus two adds, so 7, sent as 700, and
        // the empty pitch P is sent as 0.
        assertSent(0x10, sent + 10, 700, 2000, 3000, 0, 5000, 6000, 7000, 8000, 0);
        assertEquals("0", text(R.id.fragment_pidset_pit_p_value));
        assertEquals(activity.getString(R.string.sendScussed), snackbar());

        // Overwrites the fields so the refresh must bring back 7, 20 and the rest from the
        // aircraft.
        type(PID, "1", "1", "1", "1", "1", "1", "1", "1", "1");
        refreshShows(R.id.fragment_pidset_SwipeRefreshLayout, PID, 7, 20, 30, 0, 50, 60, 70, 80, 0);
    }

    @Test
    public void innerLoopIsSentTimesTenAndReadBack() {
        int sent = aircraft.count(0x14);
        ((Spinner) activity.findViewById(R.id.fragment_pidset_spinner)).setSelection(1);
        // Selection 1 of the spinner switches the fragment to the inner loop, whose frames use
        // code 0x14.
        idle(100);
        type(PID, "1", "2", "3", "4", "5", "6", "7", "8", "100");
        click(R.id.fragment_pidset_send);
        // Inner-loop values go out times ten, and 100 is accepted there, sent as 1000.
        assertSent(0x14, sent + 10, 10, 20, 30, 40, 50, 60, 70, 80, 1000);

        type(PID, "0", "0", "0", "0", "0", "0", "0", "0", "0");
        refreshShows(R.id.fragment_pidset_SwipeRefreshLayout, PID, 1, 2, 3, 4, 5, 6, 7, 8, 100);
    }

    @Test
    public void outerValueOverAHundredIsRefused() {
        int sent = aircraft.count(0x10);
        type(PID, "150");
        click(R.id.fragment_pidset_send);
        assertEquals(activity.getString(R.string.numberError), snackbar());
        assertEquals(sent, aircraft.count(0x10));
    }

    @Test
    public void postureIsSentAndReadBack() {
        int sent = aircraft.count(0x11);
        type(POSTURE, "1000", "0", "", "300", "450", "999");
        // Adding to 1000 shows numberError3 and keeps the field at 1000, which is sent unchanged.
        click(R.id.fragment_posture_acc_x_value_add);
        assertEquals(activity.getString(R.string.numberError3), snackbar());
        click(R.id.fragment_posture_acc_y_value_sub);
        // The empty acc z field becomes 50 after one add, and acc y stays 0 after a subtract, as
        // the expected frame shows.
        click(R.id.fragment_posture_acc_z_value_add);
        click(R.id.fragment_posture_send);
        assertSent(0x11, sent + 20, 1000, 0, 50, 300, 450, 999);
        assertEquals(activity.getString(R.string.sendScussed), snackbar());

        type(POSTURE, "1", "1", "1", "1", "1", "1");
        refreshShows(R.id.fragment_posture_SwipeRefreshLayout, POSTURE, 1000, 0, 50, 300, 450, 999);
    }

    @Test
    public void postureOverAThousandIsRefused() {
        int sent = aircraft.count(0x11);
        type(POSTURE, "1001");
        click(R.id.fragment_posture_send);
        // Unlike the PID errors, this refusal shows as a toast rather than a snackbar.
        assertEquals(activity.getString(R.string.numberError), ShadowToast.getTextOfLatestToast());
        type(POSTURE, "99999999999");   // too long for an int
        click(R.id.fragment_posture_acc_x_value_add);
        // The add button leaves a number too long for an int exactly as typed.
        assertEquals("99999999999", text(R.id.fragment_posture_acc_x_value));
        // Clearing toasts first shows that the next numberError toast comes from this send.
        ShadowToast.reset();
        click(R.id.fragment_posture_send);
        assertEquals(activity.getString(R.string.numberError), ShadowToast.getTextOfLatestToast());
        assertEquals(sent, aircraft.count(0x11));
    }
}
