/*
 * Exercises O7SDK calls that read the loaded grid or store user data. Before each test a
 * Robolectric activity is pointed at a local BackendServer, O7SDK.onCreate runs with a CPC, and
 * the test waits until the grid is both requested and held by GridHelper. The server is stopped
 * after each test. Results are read back from the "O7SDK" SharedPreferences, from events POSTed to
 * the server, from the activity's started intents and from messages logged for Unity.
 */
package com.ixtenix.o7sdk;

import com.welletec.o7bridge.CPC;
import static com.ixtenix.TestSupport.await;
import static com.ixtenix.TestSupport.received;
import static com.ixtenix.TestSupport.unity;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;

import com.ixtenix.TestSupport;
import com.ixtenix.backend.BackendServer;
import com.ixtenix.funnetworks.ui.videogallery.VideoGalleryCallback;
import com.ixtenix.talkingfriends.event.EventBus;
import com.welletec.o7bridge.AGM;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/** O7SDK members that read the grid or store user data, after onCreate against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class O7SDKTest {

    private Activity activity;
    private BackendServer server;

    @Before
    public void createWithTheGrid() throws Exception {
        activity = TestSupport.activity();
        server = TestSupport.backend(activity);
        O7SDK.onCreate(activity, new CPC());
        // Both checks are needed, because the server can log the request before GridHelper has
        // stored the contents.
        await(() -> received(server, "GET /grid", "") && GridHelper.getInstance().getGridFileContents() != null);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void ageGateAskedUntilABirthYearIsSet() {
        // With no birth year stored the call returns 1; once a year is set it returns 0 below.
        assertEquals(1, O7SDK.mustShowAgeGate(activity));
        AGM.onCreate();
        AGM.setMonitor("Age");
        List<Object> passed = new ArrayList<>();
        // Records the data of every event posted under id -1200, so that each setUserBirthYear
        // call can be matched to one entry in order.
        EventBus.getInstance().addListener(-1200, (id, data) -> passed.add(data));
        int year = Calendar.getInstance().get(Calendar.YEAR);

        // The current year from Calendar minus 13 posts true, and minus 12 posts false further
        // down, so the result turns on the age counted from this year.
        O7SDK.setUserBirthYear(activity, year - 13);
        assertEquals(List.of(true), passed);
        // The message to Unity carries AGM's monitor name "Age" as its prefix.
        assertEquals(List.of("Age.AgeGateUpdate()"), unity());
        assertEquals(1, AGM.update());
        assertEquals(0, O7SDK.mustShowAgeGate(activity));

        O7SDK.setUserBirthYear(activity, year - 12);
        assertEquals(List.of(true, false), passed);
    }

    @Test
    public void userData() throws Exception {
        SharedPreferences prefs = activity.getSharedPreferences("O7SDK", Context.MODE_PRIVATE);
        O7SDK.setUserGender(2);
        assertEquals(2, prefs.getInt("gender", 0));
        O7SDK.saveCountryAndSendEvent("SI", activity);
        assertEquals("SI", prefs.getString("country", null));
        // The country is sent as p1 of a POSTed event on another thread, so the server log is
        // polled.
        await(() -> received(server, "POST /events", "\"p1\":\"SI\""));
        assertTrue(Arrays.asList(O7SDK.getValidCountryCodes()).containsAll(List.of("SI", "US", "CN")));
        String udid = O7SDK.getUDIDHash(activity);
        // The value is 40 lowercase hex characters, and a second call must return the same string.
        assertTrue(udid.matches("[0-9a-f]{40}"));
        assertEquals(udid, O7SDK.getUDIDHash(activity));
        O7SDK.openRateThisApp(activity);
        assertEquals("market://details?id=com.ixtenix.talkingtomjetski.bd",
                shadowOf(activity).getNextStartedActivity().getDataString());
        assertEquals(List.of("eid-1"), O7SDK.getOnDemandEventsList());
    }

    @Test
    public void videoGalleryOpensAndFinishesAtTheNextResume() {
        assertTrue(O7SDK.isVideoGalleryAvailable(activity));
        List<String> calls = new ArrayList<>();
        O7SDK.openVideoGallery(new VideoGalleryCallback() {
            @Override
            public void onVideoGalleryStart() {
                calls.add("start");
            }

            @Override
            public void onVideoGalleryFinish() {
                calls.add("finish");
            }
        });
        assertEquals(List.of("start"), calls);
        // The gallery is opened through a started intent whose data is the backend URL plus
        // "/videos".
        assertEquals(server.getUrl() + "/videos", shadowOf(activity).getNextStartedActivity().getDataString());
        O7SDK.onResume(activity);
        // After two resumes the list holds a single "finish", so a repeated resume does not report
        // it again.
        O7SDK.onResume(activity);
        assertEquals(List.of("start", "finish"), calls);

        // With no active network the gallery is reported as unavailable.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertFalse(O7SDK.isVideoGalleryAvailable(activity));
    }
}
