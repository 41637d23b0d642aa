/*
 * Tests PublisherBackendCommunication against a BackendServer serving fixture files from a
 * temporary folder, and against small loopback servers built in the test. Covered are the signed
 * device-config request and the transition flag it stores, and the switch to fallback URLs when a
 * proxied call cannot connect. Also covered are how resolveClickUrl follows or stops at redirects,
 * and the payloads of the other upload and fetch calls. Each test creates its communication
 * objects only after setBackend has stored the backend URLs in shared preferences.
 */
package com.cybeto.sdk.publisher;

import static com.cybeto.sdk.Loopback.*;
import static org.junit.Assert.*;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import com.cybeto.sdk.common.util.SharedPreferencesHelper;
import com.ixtenix.backend.BackendServer;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.net.URL;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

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
public class PublisherBackendCommunicationTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final Context context = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = context.getSharedPreferences("Bee7CommConf", 0);
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        // The fixtures answer the device request with an empty offers list, the svc request with
        // {"svc":1} and the metrics path with the single byte m.
        File data = tmp.newFolder();
        new File(data, "rest/publisher/v4").mkdirs();
        Files.writeString(new File(data, "rest/publisher/v4/devices").toPath(), "{\"offers\":[]}");
        new File(data, "rest/publisher/v3").mkdirs();
        Files.writeString(new File(data, "rest/publisher/v3/svc").toPath(), "{\"svc\":1}");
        Files.writeString(new File(data, "metrics.bin").toPath(), "m");
        server = BackendServer.start(data, 0);
        // A fixed ANDROID_ID makes the androidId query parameter predictable.
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "android-1");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private PublisherBackendCommunication publisher() {
        return new PublisherBackendCommunication(context, "key", "ad-1", "agent", false);
    }

    private JSONObject fetch(PublisherBackendCommunication pbc) throws Exception {
        return pbc.fetchConfig(null, 0, false, null, null, null, null, null, null);
    }

    @Test
    public void fetchConfigSendsSignedDeviceRequestAndStoresTransitionAfter2xx() throws Exception {
        prefs.edit().putBoolean("Bee7_TransitionToADID_Done", false).commit();
        setBackend(deadUrl());
        // A failed request must leave the transition flag false, because the flag is stored only
        // after a 2xx reply.
        assertThrows(IOException.class, () -> fetch(publisher()));
        assertFalse(prefs.getBoolean("Bee7_TransitionToADID_Done", true));

        setBackend(server.getUrl());
        JSONObject config = publisher().fetchConfig(List.of("adv1", "adv2"), 5, false, true, 2000, null,
                Publisher.AppOffersType.NOT_CONNECTED, "store 1", 1);
        // The library version appears in the config even though the device fixture holds only
        // offers.
        assertEquals("4.2.6", config.getString("bee7LibVersion"));
        assertEquals(0, config.getJSONArray("offers").length());
        assertTrue(prefs.getBoolean("Bee7_TransitionToADID_Done", false));

        String req = server.requests.get(0);
        assertTrue(req.startsWith("POST /rest/publisher/v4/devices/?"));
        // The s parameter is checked by recomputing it: SHA-1 over package name, key, the
        // request's own ts and the advertising id, in that order, written as 40 lower-case hex
        // digits with leading zeros kept by %040x.
        String signed = context.getPackageName() + "key" + param(req, "ts") + "ad-1";
        byte[] sha1 = MessageDigest.getInstance("SHA-1").digest(signed.getBytes("UTF-8"));
        assertEquals(String.format("%040x", new BigInteger(1, sha1)), param(req, "s"));
        assertEquals("ad-1", param(req, "advertisingId"));
        assertEquals("android-1", param(req, "androidId"));
        // The other fetchConfig arguments show up as ag, agy, agg, ot and storeId, and the
        // advertiser list becomes the JSON array body.
        assertEquals("1", param(req, "ag"));
        assertEquals("2000", param(req, "agy"));
        assertEquals("1", param(req, "agg"));
        assertEquals("2", param(req, "ot"));
        assertEquals("store 1", param(req, "storeId"));
        for (String device : new String[]{"dman", "dpi", "dheight", "dwidth", "osv", "dm", "wifi"}) {
            assertNotNull(device, param(req, device));
        }
        assertEquals("[\"adv1\",\"adv2\"]", body(req));
    }

    @Test
    public void transportFailureSwitchesToFallbackOnceWhenProxied() throws Exception {
        String dead = deadUrl();
        setBackend(dead);
        PublisherBackendCommunication direct = publisher();
        // Without a proxy, a connection failure is simply thrown and fallback stays off.
        assertThrows(IOException.class, () -> fetch(direct));
        assertFalse(SharedPreferencesHelper.isHttpFallbackUrlEnabled(context));

        PublisherBackendCommunication pbc = publisher();
        pbc.setProxyEnabled(true);
        // The first two URLs become the current rest and event URLs, and the last two are used
        // once fallback starts, as the switch below shows.
        pbc.forceRefresheUrls(dead, dead, server.getUrl(), server.getUrl());
        assertEquals(dead, pbc.getRestUrl());
        assertEquals(dead, pbc.getEventRestUrl());

        // The fetch ends on the server after the dead rest URL fails, turning fallback on; the
        // event URL then moves to a fixed proxy address instead of the fourth argument.
        assertEquals("4.2.6", fetch(pbc).getString("bee7LibVersion"));
        assertTrue(SharedPreferencesHelper.isHttpFallbackUrlEnabled(context));
        assertEquals(server.getUrl(), pbc.getRestUrl());
        assertEquals("https://api-proxy.backend.example", pbc.getEventRestUrl());

        // With every URL dead and fallback already on, the fetch fails without another switch, so
        // the server still holds a single request.
        pbc.forceRefresheUrls(dead, dead, dead, dead);
        assertThrows(IOException.class, () -> fetch(pbc));
        assertEquals(1, server.requests.size());
    }

    @Test
    public void resolveClickUrlFollowsRedirectRules() throws Exception {
        List<String> hits = new ArrayList<>();
        HttpServer redirects = serve(ex -> {
            String path = ex.getRequestURI().getPath();
            hits.add(path);
            // Redirect target of each path; /file.apk answers 200, and any path not listed, such
            // as /empty, answers 302 with no Location.
            Map<String, String> to = Map.of("/c", "/d", "/d", "market://details?id=app",
                    "/store", "https://play.google.com/store/apps/details?id=app", "/stop", "/x?bee7stopdeeplinking",
                    "/loop", "/loop", "/apk", "/file.apk");
            reply(ex, path.equals("/file.apk") ? 200 : 302, to.get(path), null);
        });
        String base = url(redirects);
        PublisherBackendCommunication pbc = publisher();
        try {
            // The chain is followed until it reaches a market link, requesting /c and /d on the
            // way.
            assertEquals("market://details?id=app", resolve(pbc, base + "/c?o=1", false, false));
            assertEquals(List.of("/c", "/d"), hits);
            assertEquals("https://play.google.com/store/apps/details?id=app", resolve(pbc, base + "/store?o=1", false, false));
            // With the apk flag set, the .apk URL reached by the redirect is the result.
            assertEquals(base + "/file.apk", resolve(pbc, base + "/apk?o=1", true, false));
            hits.clear();
            // A path that redirects to itself is requested five times, and then its URL is
            // returned instead of an error.
            assertEquals(base + "/loop", resolve(pbc, base + "/loop?o=1", false, false));
            assertEquals(5, hits.size());
            hits.clear();
            // With URL fallback on, no request is made, and the original URL comes back with a ts
            // parameter appended.
            assertTrue(resolve(pbc, base + "/c?o=1", false, true).startsWith(base + "/c?o=1&ts="));
            assertEquals(0, hits.size());
            // A redirect carrying bee7stopdeeplinking ends in an AppOfferStartException with code
            // 500; a 302 with no Location ends in one with code 302.
            assertEquals(500, assertThrows(AppOfferStartException.class,
                    () -> resolve(pbc, base + "/stop?o=1", false, false)).getStatusCode());
            assertEquals(302, assertThrows(AppOfferStartException.class,
                    () -> resolve(pbc, base + "/empty?o=1", false, false)).getStatusCode());
        } finally {
            redirects.stop(0);
        }
    }

    private static String resolve(PublisherBackendCommunication pbc, String url, boolean apk, boolean urlFallback) throws Exception {
        return pbc.resolveClickUrl(new URL(url), 0, apk, null, null, null, null, true, urlFallback, null, null);
    }

    @Test
    public void otherCallsSendTheirPayloads() throws Exception {
        setBackend(server.getUrl());
        PublisherBackendCommunication pbc = publisher();
        HashMap<String, Map<PublisherConfiguration.AdvertisersQuery.QueryAdvertiserFields, String>> queried = new HashMap<>();
        // The sessions string "1000,30;2000,45" is sent as two objects: startTime 1000 with
        // durationSecs 30, and 2000 with 45.
        queried.put("adv1", Map.of(PublisherConfiguration.AdvertisersQuery.QueryAdvertiserFields.SESSIONS, "1000,30;2000,45"));
        pbc.sendQueriedAdvertisers(queried, 7, false, null);
        pbc.sendConversionsInfo(List.of("a"), "b", false, "s1");
        AppMetricsHelper.Result result = new AppMetricsHelper.Result();
        result.sessionCount = 3;
        result.sessionDuration = 60;
        result.daysAvailable = 2;
        pbc.sendAppMetricsResults(Map.of("app", result), false, null);
        assertEquals(1, pbc.fetchSvcConfig(false, 9, "{\"adv1\":1}", null).getInt("svc"));
        assertEquals("m", new String(pbc.fetchAppMetricsList(server.getUrl() + "/metrics.bin")));
        // The fetch from a dead URL returns null and records no request, so the request indexes
        // below follow the call order.
        assertNull(pbc.fetchAppMetricsList(deadUrl()));
        pbc.sendPromoImpressions(server.getUrl() + "/imp", new JSONArray("[1]"));
        // A JSON array is sent as the body of a POST, while null sends a GET with an empty body
        // instead.
        pbc.sendPromoImpressions(server.getUrl() + "/imp", null);

        List<String> r = server.requests;
        assertTrue(r.get(0).startsWith("POST /rest/publisher/v1/advertisersQueryResults/?"));
        assertEquals("7", param(r.get(0), "lastResponseTs"));
        assertEquals("{\"adv1\":{\"sessions\":[{\"startTime\":1000,\"durationSecs\":30},"
                + "{\"startTime\":2000,\"durationSecs\":45}]}}", body(r.get(0)));
        assertTrue(r.get(1).startsWith("POST /rest/publisher/v1/installs/?"));
        assertEquals("s1", param(r.get(1), "storeId"));
        assertEquals("{\"installed\":[\"a\"],\"started\":[\"b\"]}", body(r.get(1)));
        assertTrue(r.get(2).startsWith("POST /rest/publisher/v1/appMetrics/?"));
        assertEquals("{\"deviceAppMetrics\":{\"app\":{\"sessionCount\":3,\"sessionDuration\":60,\"daysAvailable\":2}}}",
                body(r.get(2)));
        assertTrue(r.get(3).startsWith("POST /rest/publisher/v3/svc/?"));
        assertEquals("9", param(r.get(3), "lastResponseTs"));
        assertEquals("{\"reengage\":{\"adv1\":1}}", body(r.get(3)));
        assertEquals("GET /metrics.bin\n", r.get(4));
        assertEquals(List.of("POST /imp\n[1]", "GET /imp\n"), r.subList(5, 7));
    }
}
