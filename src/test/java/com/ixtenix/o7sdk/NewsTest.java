/*
 * Tests the news flow against a new temporary backend in each test. setUp writes a creative image,
 * a button image and a grid whose pc.nC entry names them, starts a BackendServer on that
 * directory, points the O7SDK preference at it, resets CPC's static state and collects the
 * payloads of event -24 in pending. launch runs O7SDK.onCreate and onResume, and results are read
 * through O7SDK's news calls, the Unity log lines, the shared preferences and CPC.update, whose
 * int packs two-bit fields that field decodes.
 */
package com.ixtenix.o7sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.FrameLayout;

import com.ixtenix.backend.BackendServer;
import com.ixtenix.funnetworks.tracker.EventTracker;
import com.ixtenix.talkingfriends.event.EventBus;
import com.ixtenix.talkingfriends.event.EventListener;
import com.unity3d.player.UnityPlayer;
import com.welletec.o7bridge.CPC;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class NewsTest {

    /**
     * Formatted with the news id and with either BUTTON or an empty string; leaving the button out
     * makes manual news fall back to the bundled image.
     */
    private static final String NEWS = "{\"id\": \"%s\", \"creativeUrl\": \"news/creative.png\", %s\"clickUrl\": \"news/click\"}";
    private static final String BUTTON = "\"buttonUrl\": \"news/button.png\", ";

    private File data;
    private BackendServer server;
    private Activity activity;
    /**
     * Payloads of event -24 in arrival order, compared as a list of booleans in
     * freshDataClearsTheShownFlagAndStaleShownNewsIsDropped.
     */
    private final List<Object> pending = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        data = Files.createTempDirectory("backend").toFile();
        new File(data, "news").mkdir();
        Files.write(new File(data, "news/creative.png").toPath(), new byte[]{1, 2, 3});
        Files.write(new File(data, "news/button.png").toPath(), new byte[]{4, 5, 6});
        grid("n1", BUTTON);
        server = BackendServer.start(data, 0);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        prefs("O7SDK").edit().putString("backendUrl", server.getUrl()).commit();
        // CPC keeps its state in statics: start each test with auto news reported not ready.
        new CPC().onAutoNewsReady(false);
        CPC.update();
        CPC.setMonitor("CP");
        // Cleared so that unity() sees only the messages sent during this test.
        ShadowLog.clear();
        EventBus.getInstance().addListener(-24, new EventListener() {
            @Override
            public void onEvent(int eventId, Object eventData) {
                pending.add(eventData);
            }
        });
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Rewrites the grid file that the running server serves, so the next launch downloads the
     * changed id or button.
     */
    private void grid(String id, String button) throws Exception {
        Files.write(new File(data, "grid").toPath(), String.format("{\"pc\": {\"nC\": " + NEWS + "}}", id, button)
                .getBytes(StandardCharsets.UTF_8));
    }

    private SharedPreferences prefs(String name) {
        return activity.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /** Starts the SDK as UnityPlayerActivity does; a later session unless first. */
    private void launch(boolean first) {
        // Writing the session time before onCreate is what marks the start as a later session; for
        // a first start the stored key is left as it was.
        if (!first) {
            prefs("NewsHelper.Session").edit().putLong("NewsHelper.Session.Time", System.currentTimeMillis()).commit();
        }
        O7SDK.onCreate(activity, new CPC());
        O7SDK.onResume(activity);
    }

    /**
     * Checks before idling and asserts at the end: 500 tries at 20 ms each, about 10 s in all.
     */
    private static void await(Callable<Boolean> condition) throws Exception {
        boolean done;
        for (int i = 0; !(done = condition.call()) && i < 500; i++) {
            Thread.sleep(20);
            idle();
        }
        assertTrue(done);
    }

    /**
     * Takes bits 2*index and 2*index+1 of a CPC.update value, for example 169 = 1 + 2*4 + 2*16 +
     * 2*64, which gives fields 1, 2, 2, 2 for indexes 0 to 3.
     */
    private static int field(int update, int index) {
        return (update >> (2 * index)) & 3;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void closeNews() {
        ShadowDialog.getLatestDialog().dismiss();
        idle();
    }

    @Test
    public void autoNewsReadyInALaterSessionReachesUnityOnce() throws Exception {
        launch(false);
        // The manual button path turns non-null once the news data has been processed; the extra
        // idle flushes main-thread work queued after the last check.
        await(() -> O7SDK.getManualNewsButtonPath() != null);
        idle();
        assertEquals(List.of("CP.CrossPromoUpdate()"), unity());
        // Expects field 0 of the update value to be 1 after a later-session start.
        assertEquals(1, field(CPC.update(), 0));
    }

    @Test
    public void newsIsNotReadyInTheFirstSessionButAtTheNext() throws Exception {
        launch(true);
        await(() -> O7SDK.getManualNewsButtonPath() != null);
        // Written as field sums: fields 0 to 3 are 2, 2, 1, 2, and auto news must not show in a
        // first session.
        assertEquals(2 + 2 * 4 + 1 * 16 + 2 * 64, CPC.update());
        assertFalse(O7SDK.showAutoNews());

        O7SDK.onPause(activity);
        // Moving the stored session time back 31 minutes makes the next resume count as a new
        // session; 169 decodes to 1, 2, 2, 2, so field 0 goes from 2 to 1 and field 2 from 1 to 2.
        prefs("NewsHelper.Session").edit()
                .putLong("NewsHelper.Session.Time", System.currentTimeMillis() - 31 * 60 * 1000).commit();
        O7SDK.onResume(activity);
        assertEquals(169, CPC.update());
    }

    @Test
    public void autoNewsShowsItsCreativeIsMarkedShownAndATapViewsTheClickUrl() throws Exception {
        launch(false);
        long before = System.currentTimeMillis();
        // Retries showAutoNews until it succeeds; the time taken before lets the test check that
        // the stored last-shown time is not older.
        await(O7SDK::showAutoNews);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(prefs("prefs").getBoolean("AutoNewsManager.News.Shown", false));
        assertTrue(prefs("prefs").getLong("AutoNewsManager.News.LastShownTime", 0) >= before);

        ((FrameLayout) dialog.findViewById(android.R.id.content)).getChildAt(0).performClick();
        // Tapping the dialog's first content child is expected to start an activity that views
        // clickUrl resolved against the server URL.
        assertEquals(server.getUrl() + "/news/click", shadowOf(activity).getNextStartedActivity().getDataString());

        // Called before closing as well, so the value checked is the one read after the dismissal:
        // field 0 at 2 and field 1 at 1.
        CPC.update();
        closeNews();
        int update = CPC.update();
        assertEquals(2, field(update, 0));
        assertEquals(1, field(update, 1));
        assertFalse(O7SDK.showAutoNews());
    }

    @Test
    public void manualNewsGivesTheCachedOrTheBundledButtonAndCloses() throws Exception {
        UnityPlayer.currentActivity = activity;
        launch(true);
        await(() -> O7SDK.getManualNewsButtonPath() != null);
        // The cached button is the BUTTON image served by the backend, bytes 4, 5, 6.
        assertArrayEquals(new byte[]{4, 5, 6}, CPC.readManualNewsImageFile());
        assertTrue(O7SDK.showManualNews());
        closeNews();
        // Expects field 3 to be 1 once the manual news is closed.
        assertEquals(1, field(CPC.update(), 3));

        // A grid without buttonUrl: the button path becomes the empty string and
        // readManualNewsImageFile returns the bundled default_grid_button drawable.
        grid("n2", "");
        launch(true);
        await(() -> "".equals(O7SDK.getManualNewsButtonPath()));
        InputStream bundled = activity.getResources().openRawResource(R.drawable.default_grid_button);
        assertArrayEquals(bundled.readAllBytes(), CPC.readManualNewsImageFile());
    }

    @Test
    public void pendingNewsReachesTheController() {
        final List<Boolean> heard = new ArrayList<>();
        // Constructing the controller alone is expected to call onAutoNewsPending with true, which
        // the override records in heard.
        new O7CrossPromo(activity, EventTracker.getInstance(activity), new CPC()) {
            @Override
            public void onAutoNewsPending(boolean newsPending) {
                heard.add(newsPending);
            }
        };
        assertEquals(List.of(true), heard);
    }

    @Test
    public void freshDataClearsTheShownFlagAndStaleShownNewsIsDropped() throws Exception {
        launch(false);
        await(O7SDK::showAutoNews);
        closeNews();
        // Cleared so that only the events of the next launch are compared.
        pending.clear();

        launch(false);
        // Relaunching with the same already shown news id is expected to post true then false,
        // keep the shown flag and leave no manual button path.
        await(() -> pending.size() == 2);
        assertEquals(List.of(true, false), pending);
        assertTrue(prefs("prefs").getBoolean("AutoNewsManager.News.Shown", false));
        assertEquals(null, O7SDK.getManualNewsButtonPath());

        // A new id counts as fresh data: the shown flag is removed and auto news can show again.
        grid("n2", BUTTON);
        launch(false);
        await(() -> O7SDK.getManualNewsButtonPath() != null);
        assertFalse(prefs("prefs").contains("AutoNewsManager.News.Shown"));
        assertTrue(O7SDK.showAutoNews());
    }

    private static List<String> unity() {
        List<String> sent = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            sent.add(item.msg);
        }
        return sent;
    }
}
