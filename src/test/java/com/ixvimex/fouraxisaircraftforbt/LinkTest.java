/*
 * Tests Control's connection thread. stop must end the retries while nothing listens, and a link
 * the FlightController drops must be opened again with a second handshake. Live threads named
 * ConnectThread are compared against a count taken at the start of the test.
 */
package com.ixvimex.fouraxisaircraftforbt;

import static com.ixvimex.fouraxisaircraftforbt.TestSupport.*;
import static org.junit.Assert.*;

import com.ixvimex.fouraxisaircraftforbt_control.Control;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.ServerSocket;

import aircraft.FlightController;

/** The link's own life: retrying, stopping and a link the aircraft drops. */
@RunWith(RobolectricTestRunner.class)
public class LinkTest {

    @After
    public void close() throws Exception {
        // Control is shared, so it is stopped here to keep its threads out of the next test.
        Control.getControl().stop();
        aircraft();
    }

    private static long connectThreads() {
        return Thread.getAllStackTraces().keySet().stream()
                .filter(t -> t.getName().equals("ConnectThread") && t.isAlive()).count();
    }

    @Test
    public void stopEndsTheRetriesWhileNoAircraftAnswers() throws Exception {
        long before = connectThreads();
        // Binding port 0 picks a free port, and closing it at once leaves a port nothing listens
        // on, so every connect attempt fails and is retried.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("control.port", String.valueOf(closed.getLocalPort()));
        }
        Control control = Control.getControl();
        waitFor("the retries", () -> connectThreads() > before);
        control.stop();
        waitFor("the retries to end", () -> connectThreads() == before);
    }

    @Test
    public void aLinkTheAircraftDropsIsOpenedAgain() throws Exception {
        FlightController aircraft = aircraft();
        int handshakes = aircraft.handshakes();
        Control control = Control.getControl();
        waitFor("the link", () -> aircraft.handshakes() == handshakes + 1);
        aircraft.drop();
        waitFor("the link again", () -> aircraft.handshakes() == handshakes + 2);
        assertEquals(Control.STATE_CONNECTED, control.getState());
    }
}
