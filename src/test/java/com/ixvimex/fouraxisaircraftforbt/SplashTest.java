/*
 * Robolectric tests of how MainActivity hands off once the splash is done. Each test builds the
 * activity with the shadow Wi-Fi radio on or off and runs three seconds of looper and real time
 * through TestSupport.idle. With Wi-Fi on, the test checks that no dialog appeared, that
 * BlueListActivity was started and that the splash is finishing. With Wi-Fi off, it presses the
 * dialog's positive or negative button, idles once more so the click's posted work runs, and then
 * checks the radio and the next activity.
 */
package com.ixvimex.fouraxisaircraftforbt;

import static com.ixvimex.fouraxisaircraftforbt.TestSupport.idle;
import static com.ixvimex.fouraxisaircraftforbt.TestSupport.wifi;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The splash: its animation ends in the Wi-Fi list, or in the dialog when Wi-Fi is off. */
@RunWith(RobolectricTestRunner.class)
public class SplashTest {

    /**
     * Wi-Fi is set before setup() so the activity starts against the chosen state; idle(3000) is
     * 300 steps of 10 ms, which the tests rely on to outlast the splash animation.
     */
    private MainActivity splash(boolean wifiOn) {
        wifi().setWifiEnabled(wifiOn);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle(3000);
        return activity;
    }

    private static void assertStartedList(MainActivity activity) {
        // getNextStartedActivity consumes the queued intent, so it must be read only once per
        // started activity.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(BlueListActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void wifiOnOpensTheListWhenTheAnimationEnds() {
        MainActivity activity = splash(true);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertStartedList(activity);
    }

    @Test
    public void wifiOffAsksAndConfirmTurnsItOnAndOpensTheList() {
        MainActivity activity = splash(false);
        // Nothing is started while the dialog waits; the list opens only after an answer.
        assertNull(shadowOf(activity).getNextStartedActivity());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.openWifi), shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // idle(0) still runs one 10 ms step because idle loops do-while, which lets the button's
        // work run.
        idle(0);
        assertTrue(wifi().isWifiEnabled());
        assertStartedList(activity);
    }

    @Test
    public void wifiOffCancelClosesTheSplash() {
        MainActivity activity = splash(false);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle(0);
        // Cancel leaves the radio off, starts nothing and still finishes the splash.
        assertFalse(wifi().isWifiEnabled());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(activity.isFinishing());
    }
}
