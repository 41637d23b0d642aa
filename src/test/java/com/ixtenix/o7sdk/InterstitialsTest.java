/*
 * Runs one long scenario on the interstitials that O7SDK.onCreate sets up from the backend grid.
 * The test waits for event -1100, stops the server and polls until an ad is loaded. It then checks
 * in turn that only a configured menu-to-race transition shows, that the next show is held back by
 * the timeout, that a paying user gets none, that a grid without transitions blocks showing, and
 * that initial silence is not used up while paused. Preferences, the shared loader and GridHelper
 * carry state from step to step, so the steps must stay in this order.
 */
package com.ixtenix.o7sdk;

import com.welletec.o7bridge.CPC;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.ixtenix.ads.O7Ads;
import com.ixtenix.backend.BackendServer;
import com.ixtenix.funnetworks.util.Util;
import com.ixtenix.o7sdk.interstitials.InterstitialManager;
import com.ixtenix.talkingfriends.event.EventBus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** The manifest's application registers the Duoku interstitial adapter; the grid is the stand-in backend's. */
@RunWith(RobolectricTestRunner.class)
public class InterstitialsTest {

    /**
     * Runs pending main-thread work first, so that a dialog posted by a show call is counted.
     */
    private static int shown() {
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getShownDialogs().size();
    }

    @Test
    public void gridTransitionsTimeoutsPayingUserIncompleteConfigAndInitialSilence() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BackendServer backend = BackendServer.start(new File("stubs/backend"), 0);
        activity.getSharedPreferences("O7SDK", 0).edit().putString("backendUrl", backend.getUrl()).commit();
        CountDownLatch gridReady = new CountDownLatch(1);
        // Event -1100 is taken as the sign that the grid is ready; the latch lets the test block
        // until then, for up to 10 s.
        EventBus.getInstance().addListener(-1100, (id, data) -> gridReady.countDown());
        O7SDK.onCreate(activity, new CPC());
        assertTrue(gridReady.await(10, TimeUnit.SECONDS));
        backend.stop();

        // The roller fetches once a second has passed ("0" preload timeout), at its next turn.
        for (int i = 0; i < 100 && !O7Ads.getInterstitials().isLoaded(); i++) {
            // Polls up to 100 times at 100 ms, idling the main looper each time so that the
            // loader's posted work runs.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        assertTrue(O7Ads.getInterstitials().isLoaded());
        // menu to shop is not a transition in the grid, so it must not show, while menu to race
        // must.
        assertFalse(O7SDK.showInterstitial("menu", "shop"));
        assertEquals(0, shown());
        assertTrue(O7SDK.showInterstitial("menu", "race"));
        assertEquals(1, shown());
        ShadowDialog.getLatestDialog().dismiss();
        // The next show waits 60 s.
        O7Ads.getInterstitials().fetch(activity);
        // Even with a new fetch started, the show is refused and the dialog count stays at 1.
        assertFalse(O7SDK.showInterstitial("menu", "race"));
        assertEquals(1, shown());

        // The test expects the paying-user flag to block both the running manager and a manager
        // initialized while it is set, even after the flag is cleared again.
        activity.getSharedPreferences("O7SDK", 0).edit().putBoolean("payingUser", true).commit();
        assertFalse(O7SDK.showInterstitial("menu", "race"));
        InterstitialManager payingUser = new InterstitialManager();
        payingUser.initialize(activity);
        activity.getSharedPreferences("O7SDK", 0).edit().putBoolean("payingUser", false).commit();
        assertFalse(payingUser.showInterstitial("menu", "race"));

        // Saves a grid with an empty transitions list under jsonResponse and processes it; the
        // loop waits until the stored grid text no longer holds "race", meaning the new grid has
        // replaced the old one.
        Util.saveData(activity, "jsonResponse", "{\"ad\": {\"aC\": {\"transitions\": []}}}");
        GridHelper.getInstance().onGridDownloaded(activity);
        for (int i = 0; i < 100 && GridHelper.getInstance().getGridFileContents().contains("race"); i++) {
            Thread.sleep(50);
        }
        // A manager initialized on that grid must refuse menu to race, so no new dialog appears.
        InterstitialManager incomplete = new InterstitialManager();
        incomplete.initialize(activity);
        assertFalse(incomplete.showInterstitial("menu", "race"));
        assertEquals(1, shown());

        // Time in the background does not end the initial silence (1 s, 9 sessions).
        O7Ads.getInterstitials().show(activity);
        ShadowDialog.getLatestDialog().dismiss();
        // This grid has zero timeouts and a 1 s initial silence that also needs 9 sessions; the
        // loop then waits for the new text by its "Silence" key.
        Util.saveData(activity, "jsonResponse", "{\"ad\": {\"aC\": {\"transitions\": [], \"interstitialPreloadTimeouts\": [\"0\"],"
                + " \"interstitialTimeouts\": [\"0\"], \"interstitialInitialSilenceTime\": 1, \"interstitialInitialSilenceSessions\": 9}}}");
        GridHelper.getInstance().onGridDownloaded(activity);
        for (int i = 0; i < 100 && !GridHelper.getInstance().getGridFileContents().contains("Silence"); i++) {
            Thread.sleep(50);
        }
        InterstitialManager silent = new InterstitialManager();
        // onResume, then onPause, then 2 s asleep puts more than the whole 1 s silence in the
        // background before initialize starts the manager.
        silent.onResume(activity);
        silent.onPause(activity);
        Thread.sleep(2000);
        silent.initialize(activity);
        // the roller's second turn, 5 s on, may preload
        Thread.sleep(6000);
        shadowOf(Looper.getMainLooper()).idle();
        // No loaded ad after the wait means the silence still held despite the time spent in the
        // background.
        assertFalse(O7Ads.getInterstitials().isLoaded());
    }
}
