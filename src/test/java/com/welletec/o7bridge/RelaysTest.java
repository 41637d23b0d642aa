/*
 * Checks how CFC and AGM relay event-bus results to a Unity monitor. Results that arrive with no
 * monitor are held, and only the latest is sent when the monitor is set.
 */
package com.welletec.o7bridge;

import static com.ixtenix.TestSupport.unity;
import static org.junit.Assert.assertEquals;

import com.ixtenix.talkingfriends.event.EventBus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RelaysTest {

    @Test
    public void backendEventsReachTheMonitorAndOnlyTheLatestIsHeld() {
        // After onCreate alone, results are taken from the bus, but with no monitor set nothing
        // reaches Unity.
        CFC.onCreate();
        EventBus.getInstance().fireEvent(-1100);
        EventBus.getInstance().fireEvent(-1101);
        assertEquals(new ArrayList<String>(), unity());

        // Only the held -1101 result is sent, as BackendConfiguration(1); the -1100 before it is
        // not sent.
        CFC.setMonitor("Backend");
        assertEquals(List.of("Backend.BackendConfiguration(1)"), unity());

        EventBus.getInstance().fireEvent(-1100);
        EventBus.getInstance().fireEvent(-1101);
        assertEquals(List.of("Backend.BackendConfiguration(1)", "Backend.BackendConfiguration(0)",
                "Backend.BackendConfiguration(1)"), unity());
    }

    @Test
    public void ageGateResultIsSignalledOnceAndHeldWithoutMonitor() {
        AGM.onCreate();
        EventBus.getInstance().fireEvent(-1200, true);
        EventBus.getInstance().fireEvent(-1200, false);
        assertEquals(new ArrayList<String>(), unity());

        AGM.setMonitor("Gate");
        assertEquals(List.of("Gate.AgeGateUpdate()"), unity());
        assertEquals(0, AGM.update());
        assertEquals(2, AGM.update());

        // Three results in a row with no update() read between them bring a single AgeGateUpdate,
        // not three, and update() then gives 1.
        EventBus.getInstance().fireEvent(-1200, true);
        EventBus.getInstance().fireEvent(-1200, false);
        EventBus.getInstance().fireEvent(-1200, true);
        assertEquals(List.of("Gate.AgeGateUpdate()", "Gate.AgeGateUpdate()"), unity());
        assertEquals(1, AGM.update());
    }
}
