package com.ixvimex.fouraxisaircraftforbt;

import static com.ixvimex.fouraxisaircraftforbt.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.ixvimex.fouraxisaircraftforbt_control.Control;
import com.ixvimex.fouraxisaircraftforbt_widget.ZrcListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The app from its launcher to the control screen: splash, Wi-Fi list, tap the aircraft's network,
 * Wi-Fi connects, the link opens and the aircraft's answer opens ControlActivity2. Run with
 * -Dcontrol.port=PORT it talks to a stand-in already running there; else it starts one.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void fromTheSplashToTheControlScreen() throws Exception {
        if (Integer.getInteger("control.port") == null) aircraft();
        wifi().setWifiEnabled(true);
        WifiListTest.scanFinds("Home", "Drone-1234");

        MainActivity splash = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle(3000);
        Intent toList = shadowOf(splash).getNextStartedActivity();
        ActivityController<BlueListActivity> list = Robolectric.buildActivity(BlueListActivity.class, toList).setup();
        idle(0);

        WifiListTest.tapRow((ZrcListView) list.get().findViewById(R.id.activity_list_listview), 1);
        WifiListTest.connectedTo("\"Drone-1234\"");
        waitFor("the control screen", () -> shadowOf(list.get()).peekNextStartedActivity() != null);
        Intent toControl = shadowOf(list.get()).getNextStartedActivity();
        assertEquals(ControlActivity2.class.getName(), toControl.getComponent().getClassName());
        ActivityController<ControlActivity2> control = Robolectric.buildActivity(ControlActivity2.class, toControl).setup();
        assertEquals(Control.STATE_CONNECTED, Control.getControl().getState());
        System.out.println("StartTest: the link reached the control screen");

        control.pause().stop().destroy();
        list.pause().stop().destroy();
    }
}
