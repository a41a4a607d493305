package com.ixvimex.fouraxisaircraftforbt;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import aircraft.FlightController;

/** What the tests share: the stand-in flight controller, the Wi-Fi radio, time and touches. */
final class TestSupport {

    private static FlightController aircraft;

    /** The stand-in, started once; the link (Control) is pointed at it. */
    static FlightController aircraft() throws IOException {
        if (aircraft == null) aircraft = new FlightController(0);
        // each Robolectric sandbox has its own stand-in; the property is the JVM's
        System.setProperty("control.port", String.valueOf(aircraft.port()));
        return aircraft;
    }

    static WifiManager wifi() {
        return (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
    }

    /** What Android broadcasts when the Wi-Fi link changes state. */
    static void broadcastWifi(NetworkInfo.State state) {
        NetworkInfo info = org.robolectric.shadows.ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.valueOf(state.name()),
                ConnectivityManager.TYPE_WIFI, 0, true, state);
        Intent intent = new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        intent.putExtra(WifiManager.EXTRA_NETWORK_INFO, info);
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
        idle(0);
    }

    /** Runs the main looper for ms of its clock (and as long in real time, for the link's threads). */
    static void idle(long ms) {
        long t = 0;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            sleep(10);
        } while ((t += 10) < ms);
    }

    static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
            idle(10);
        }
    }

    static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** A finger put down at (x, y1), drawn to (x, y2) and lifted. */
    static void drag(View view, float x, float y1, float y2) {
        touch(view, MotionEvent.ACTION_DOWN, x, y1);
        for (int i = 1; i <= 10; i++) {
            touch(view, MotionEvent.ACTION_MOVE, x, y1 + (y2 - y1) * i / 10);
        }
        touch(view, MotionEvent.ACTION_UP, x, y2);
        idle(0);
    }

    /** Channel i (16-bit big-endian) of a frame: 0xAA, code, len, then the channels. */
    static int channel(byte[] frame, int i) {
        return ((frame[3 + 2 * i] & 0xff) << 8) | (frame[4 + 2 * i] & 0xff);
    }
}
