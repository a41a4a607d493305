package com.ixvimex.fouraxisaircraftforbt;

import static com.ixvimex.fouraxisaircraftforbt.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.ixvimex.fouraxisaircraftforbt_widget.ZrcListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.ArrayList;
import java.util.List;

/** The Wi-Fi list: scanned networks as rows, pull to rescan, tap to join. */
@RunWith(RobolectricTestRunner.class)
public class WifiListTest {

    private ActivityController<BlueListActivity> controller;
    private ZrcListView list;

    static void scanFinds(String... ssids) {
        List<ScanResult> results = new ArrayList<>();
        for (String ssid : ssids) {
            // Results differ only in SSID, and the tests expect rows in the order the SSIDs are
            // given.
            results.add(ShadowScanResult.newInstance(ssid, "00:11:22:33:44:55", "[ESS]", -50, 2412));
        }
        // Replaces the earlier results; the activity sees them only when it next reads the scan.
        shadowOf(wifi()).setScanResults(results);
    }

    /** Android reports the Wi-Fi link connected to ssid. */
    static void connectedTo(String ssid) {
        WifiInfo info = ShadowWifiInfo.newInstance();
        // The SSID is passed with quotes, as WifiInfo reports it, and it is set before the
        // broadcast so the receiver reads the new network.
        shadowOf(info).setSSID(ssid);
        shadowOf(wifi()).setConnectionInfo(info);
        broadcastWifi(NetworkInfo.State.CONNECTED);
    }

    /** A finger taps the list's row at position. */
    static void tapRow(ZrcListView list, int position) {
        // List children cover only visible rows, so the position is offset by the first visible
        // one; the row must be on screen or getChildAt returns null.
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        float y = row.getTop() + row.getHeight() / 2f;
        touch(list, MotionEvent.ACTION_DOWN, 10, y);
        touch(list, MotionEvent.ACTION_UP, 10, y);
        idle(200);
    }

    private List<String> rows() {
        List<String> rows = new ArrayList<>();
        // Only attached children are read, and each is assumed to be a TextView.
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(((TextView) list.getChildAt(i)).getText().toString());
        }
        return rows;
    }

    @Before
    public void open() {
        wifi().setWifiEnabled(true);
        scanFinds("Drone-1234", "Home");
        controller = Robolectric.buildActivity(BlueListActivity.class).setup();
        list = controller.get().findViewById(R.id.activity_list_listview);
        // Lets the first scan reach the list before any test reads rows.
        idle(0);
    }

    @After
    public void close() {
        controller.pause().stop().destroy();
    }

    @Test
    public void showsTheScannedNetworks() {
        assertEquals(List.of("Drone-1234", "Home"), rows());
    }

    @Test
    public void pullingDownRescansAndShowsTheNewListThreeSecondsLater() {
        // A pull of three quarters of the list height; for a 400 px list the drag runs from y 5 to
        // y 305 in ten moves.
        int pull = 3 * list.getHeight() / 4;
        drag(list, 10, 5, 5 + pull);
        // Results set after the pull still appear, so the list reads the scan at the end of the
        // delay rather than at the pull: at 2.8 s the old two rows remain, and by 3.2 s the three
        // new ones show.
        scanFinds("Drone-1234", "Home", "Drone-5678");
        idle(2800);
        assertEquals(2, list.getChildCount());
        idle(400);
        assertEquals(List.of("Drone-1234", "Home", "Drone-5678"), rows());

        // Once the header has ended its refresh, a new pull rescans again.
        idle(600);
        scanFinds("Office");
        drag(list, 10, 5, 5 + pull);
        // 3.2 s after the second pull, just past the three-second delay.
        idle(3200);
        assertEquals(List.of("Office"), rows());
    }

    @Test
    public void aShortPullDoesNotRescan() {
        // A 20 px drag; the 3.5 s idle outlasts the delay, so a rescan would have shown Office.
        drag(list, 10, 5, 25);
        scanFinds("Office");
        idle(3500);
        assertEquals(List.of("Drone-1234", "Home"), rows());
    }

    @Test
    public void tappingANetworkJoinsItAsAnOpenNetwork() {
        tapRow(list, 1);
        // getLastEnabledNetwork gives a pair whose first element is the network id.
        int netId = shadowOf(wifi()).getLastEnabledNetwork().first;
        assertTrue(shadowOf(wifi()).isNetworkEnabled(netId));
        // Row 1 is Home; get(0) relies on exactly one configured network, and KeyMgmt.NONE marks
        // it as joined without a key.
        WifiConfiguration config = wifi().getConfiguredNetworks().get(0);
        assertEquals("\"Home\"", config.SSID);
        assertTrue(config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.NONE));
    }

    @Test
    public void connectedToAnotherNetworkToastsAndOpensNoLink() throws Exception {
        int handshakes = aircraft().handshakes();
        tapRow(list, 0);
        // Row 0 (Drone-1234) was tapped, but Android reports Home.
        connectedTo("\"Home\"");
        assertEquals("无法连接到指定WIFI", ShadowToast.getTextOfLatestToast());
        idle(500);
        assertEquals(handshakes, aircraft().handshakes());
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
    }
}
