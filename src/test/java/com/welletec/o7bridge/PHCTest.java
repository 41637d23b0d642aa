/*
 * Drives PHC's push subscription against a local HTTP server on loopback whose answer status the
 * test changes between steps. Each subscribe or unsubscribe is expected to show a wait overlay and
 * make one request under /push. It then fires -900 on success or -901 otherwise on the main thread
 * and removes the overlay. A successful subscribe also sends "Push.PushUpdate()" to Unity and sets
 * the SDK's subscribed flag.
 */
package com.welletec.o7bridge;

import static com.ixtenix.TestSupport.await;
import static com.ixtenix.TestSupport.unity;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Looper;

import com.ixtenix.TestSupport;
import com.ixtenix.o7sdk.O7SDK;
import com.ixtenix.talkingfriends.event.EventBus;
import com.ixtenix.talkingfriends.event.EventListener;
import com.ixtenix.talkingtomjetski2.R;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class PHCTest {

    @Test
    public void subscriptionResultsEndTheWaitAndReachUnity() throws Exception {
        // An array, so the handler lambda can read a status the test changes later; a plain local
        // would have to be effectively final.
        int[] status = {200};
        List<String> paths = new CopyOnWriteArrayList<>();
        // Port 0 lets the system pick a free port, which is read back through getAddress to build
        // the backend URL.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/push", exchange -> {
            paths.add(exchange.getRequestURI().getPath());
            // A length of -1 sends the status with no response body.
            exchange.sendResponseHeaders(status[0], -1);
            exchange.close();
        });
        server.start();
        Activity activity = TestSupport.activity();
        TestSupport.setBackend(activity, "http://127.0.0.1:" + server.getAddress().getPort());
        List<Integer> events = new CopyOnWriteArrayList<>();
        // An event delivered off the main looper is recorded as 0, so the id lists asserted below
        // also prove main-thread delivery.
        EventListener onMain = (id, data) -> events.add(Looper.myLooper() == Looper.getMainLooper() ? id : 0);
        EventBus.getInstance().addListener(-900, onMain);
        EventBus.getInstance().addListener(-901, onMain);
        PHC.onCreate();
        PHC.setMonitor("Push");

        PHC.subscribeToPushNotifications();
        assertNotNull(activity.findViewById(R.id.phc_wait_overlay));
        await(() -> events.size() == 1);
        assertEquals(List.of(-900), events);
        assertEquals(List.of("/push/subscribe"), paths);
        assertEquals(List.of("Push.PushUpdate()"), unity());
        assertNull(activity.findViewById(R.id.phc_wait_overlay));
        assertEquals(6, PHC.update());
        assertTrue(O7SDK.getIsSubscribedToPush(activity));

        PHC.unsubscribeToPushNotifications();
        await(() -> events.size() == 2);
        assertEquals(List.of(-900, -901), events);
        assertFalse(O7SDK.getIsSubscribedToPush(activity));

        // With status 500 the subscribe fails: -901 fires, the flag stays false, and the overlay
        // is still removed.
        status[0] = 500;
        PHC.subscribeToPushNotifications();
        await(() -> events.size() == 3);
        assertEquals(List.of(-900, -901, -901), events);
        assertFalse(O7SDK.getIsSubscribedToPush(activity));
        assertNull(activity.findViewById(R.id.phc_wait_overlay));

        PHC.subscribeToPushNotifications();
        // Back closes the overlay while the request is pending and returns true; with nothing open
        // it returns false. The request still completes, and waiting for the fourth event keeps it
        // from meeting a stopped server.
        assertTrue(PHC.onBackPressed());
        assertNull(activity.findViewById(R.id.phc_wait_overlay));
        assertFalse(PHC.onBackPressed());
        await(() -> events.size() == 4);
        server.stop(0);
    }
}
