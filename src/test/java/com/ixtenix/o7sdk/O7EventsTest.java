/*
 * Checks that O7Events puts queued events into one POST and keeps them after a failed publish. A
 * loopback HttpServer records each request body and answers the first with 500 and the rest with
 * 200. The test waits on the body count before each further send, so each send starts only after
 * the previous response has arrived. The events helper drops each event's "ts" field so that
 * bodies can be compared as fixed strings.
 */
package com.ixtenix.o7sdk;

import static com.ixtenix.TestSupport.await;
import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.ixtenix.TestSupport;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class O7EventsTest {

    /** The events of one POST, without their time stamps. */
    private static List<String> events(String body) throws Exception {
        // Parses the body as a JSON array and removes "ts" from each object before turning it back
        // into a string, so the comparison doesn't depend on the clock.
        JSONArray array = new JSONArray(body);
        List<String> events = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            array.getJSONObject(i).remove("ts");
            events.add(array.getJSONObject(i).toString());
        }
        return events;
    }

    @Test
    public void eventsGoInOnePostAndAFailedPublishKeepsThem() throws Exception {
        // The first publish is answered 500, the others 200.
        List<String> bodies = new CopyOnWriteArrayList<>();
        // Port 0 lets the system pick a free loopback port; the backend URL below is built from
        // the port that was actually bound.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/events", exchange -> {
            bodies.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            // The size is read after the add, so it is 1 only for the first request, which gets
            // 500; every later one gets 200. A length of -1 sends no response body.
            exchange.sendResponseHeaders(bodies.size() == 1 ? 500 : 200, -1);
            exchange.close();
        });
        server.start();
        Activity activity = TestSupport.activity();
        TestSupport.setBackend(activity, "http://127.0.0.1:" + server.getAddress().getPort());
        O7Events o7Events = new O7Events(activity);

        o7Events.addEvent("g1", "e1", "a", null, 3L, null, null, "d", 7L);
        o7Events.addAndSendEvent("g2", "e2", null, "b", null, 4L, "c", null, null, false);
        // The first POST is the one answered 500; its body is not asserted, only awaited.
        await(() -> bodies.size() == 1);
        // The third send must not start until the failed publish has come back, or the resend of
        // e1 and e2 could not be observed.
        o7Events.addAndSendEvent("g3", "e3", null, null, null, null, null, null, 0L, true);
        await(() -> bodies.size() == 2);
        o7Events.addAndSendEvent("g4", "e4", null, null, null, null, null, null, null, true);
        await(() -> bodies.size() == 3);
        server.stop(0);

        // The second body holds e1, e2 and e3 together, so the events of the failed publish were
        // kept and sent again with e3. Null arguments leave no key, and Long values arrive as
        // strings, for example 3L as "p3":"3", 7L as "res":"7" and 0L as "res":"0".
        assertEquals(List.of(
                "{\"eid\":\"e1\",\"gid\":\"g1\",\"inventory\":false,\"res\":\"7\",\"p1\":\"a\",\"p3\":\"3\",\"data\":\"d\"}",
                "{\"eid\":\"e2\",\"gid\":\"g2\",\"inventory\":true,\"p2\":\"b\",\"p4\":\"4\",\"p5\":\"c\"}",
                "{\"eid\":\"e3\",\"gid\":\"g3\",\"inventory\":false,\"res\":\"0\"}"), events(bodies.get(1)));
        // e4 passes null where e3 passed 0L, and its event has no "res" key at all.
        assertEquals(List.of("{\"eid\":\"e4\",\"gid\":\"g4\",\"inventory\":false}"), events(bodies.get(2)));
    }
}
