/*
 * Tests the shared backend logic through a PublisherBackendCommunication aimed at a BackendServer.
 * The server starts on a fresh temporary folder for each test and is stopped afterwards, and its
 * requests list shows what was sent. One test checks the JSON of sent tracking events; the other
 * drives the ping that ends HTTP fallback.
 */
package com.cybeto.sdk.common;

import static com.cybeto.sdk.Loopback.*;
import static org.junit.Assert.*;

import android.content.Context;

import com.cybeto.sdk.common.event.TrackingEvent;
import com.cybeto.sdk.common.util.SharedPreferencesHelper;
import com.cybeto.sdk.publisher.PublisherBackendCommunication;
import com.ixtenix.backend.BackendServer;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AbstractBackendCommunicationTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final Context context = RuntimeEnvironment.getApplication();
    private File data;
    private BackendServer server;
    private PublisherBackendCommunication pbc;

    @Before
    public void setUp() throws Exception {
        data = tmp.newFolder();
        server = BackendServer.start(data, 0);
        setBackend(server.getUrl());
        pbc = new PublisherBackendCommunication(context, "key", "ad-1", "agent", false);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Builds an event with an instance initializer in an anonymous subclass, setting only the four
     * fields the test needs.
     */
    private static TrackingEvent event(String libVersion, String eventType, long time, long p3) {
        return new TrackingEvent() {{
            lv = libVersion;
            type = eventType;
            timestamp = time;
            parameter3 = p3;
        }};
    }

    @Test
    public void trackingEventsSendOffsetsAndRetryOnResolvedUrl() throws Exception {
        long now = System.currentTimeMillis();
        // The second event has no library version and is expected to be left out, so two of the
        // three are sent.
        List<TrackingEvent> events = List.of(event("4.2.6", "CLIENT_PUBLISHER_SESSION", now - 10000, now - 20000),
                event(null, "CLICK", now, 0), event("4.2.6", "CLICK", now - 1000, 7));
        long before = System.currentTimeMillis();
        pbc.sendTrackingEvents(events, "ad-1", "pub", false, null);
        long after = System.currentTimeMillis();

        String req = server.requests.get(0);
        assertTrue(req.startsWith("POST /rest/event/v3/events/?"));
        assertEquals("pub", param(req, "appType"));
        JSONArray sent = new JSONArray(body(req));
        assertEquals(2, sent.length());
        JSONObject session = sent.getJSONObject(0);
        assertEquals("ad-1", session.getString("advertisingId"));
        // Times are sent as offsets, timestamp minus the send time: with the send between before
        // and after, the session offset lies in [now-10000-after, now-10000-before], about -10000
        // ms.
        assertTrue(session.getLong("offset") <= now - 10000 - before && session.getLong("offset") >= now - 10000 - after);
        // For the session event, p3 becomes an offset in the same way, while the click keeps its
        // p3 of 7.
        assertTrue(session.getLong("p3") <= now - 20000 - before && session.getLong("p3") >= now - 20000 - after);
        assertEquals(7, sent.getJSONObject(1).getLong("p3"));

        // With the event URL pointing where nothing listens, the batch still reaches the backend
        // server, which gives a second request.
        pbc.setEventBaseUrl(deadUrl());
        pbc.sendTrackingEvents(events, "ad-1", "pub", false, null);
        assertEquals(2, server.requests.size());
    }

    @Test
    public void pingRunsOnlyInFallbackAfterIntervalAndOkEndsFallback() throws Exception {
        // Outside fallback a ping sends nothing; with fallback on and its retry time stamp just
        // saved, a ping with 300 still sends nothing.
        pbc.sendPingRequest(0);
        SharedPreferencesHelper.setHttpFallbackUrlEnabled(context, true);
        SharedPreferencesHelper.saveDefaultHttpRetryIntervalTimestamp(context);
        pbc.sendPingRequest(300);
        assertEquals(0, server.requests.size());

        File ping = new File(data, "rest/event/ping/default");
        ping.getParentFile().mkdirs();
        // While the ping file answers BUSY, the request is sent but fallback stays on; once the
        // file is gone, the next ping is expected to end fallback.
        Files.writeString(ping.toPath(), "BUSY");
        pbc.sendPingRequest(0);
        assertEquals("GET /rest/event/ping/default\n", server.requests.get(0));
        assertTrue(SharedPreferencesHelper.isHttpFallbackUrlEnabled(context));

        ping.delete();
        pbc.sendPingRequest(0);
        assertEquals(2, server.requests.size());
        assertFalse(SharedPreferencesHelper.isHttpFallbackUrlEnabled(context));
    }
}
