/*
 * Tests ADC's banner, rewarded video and video gallery calls and the messages they send to Unity,
 * under a plain Application so that no ad provider exists until a test registers one. setUp starts
 * a BackendServer from stubs/backend, stores its URL as "backendUrl", runs O7SDK.onCreate and
 * polls for the grid. It then encloses a UnityPlayer for banner placement and makes that the
 * content view. Unity messages are read from ShadowLog with the "Ads." prefix removed, and the log
 * is cleared at the end of setUp so each test sees only its own.
 */
package com.welletec.o7bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixtenix.ads.interfaces.O7AdCallbacks;
import com.ixtenix.ads.interfaces.O7AdInfo;
import com.ixtenix.backend.BackendServer;
import com.ixtenix.o7sdk.GridHelper;
import com.ixtenix.o7sdk.O7SDK;
import com.ixtenix.talkingfriends.ad.BaiduAdProvider;
import com.ixtenix.talkingfriends.ad.adapter.DuokuBannerAdapter;
import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

/** A plain Application: each test registers the Baidu provider's adapters for the types it needs. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ADCTest {

    private BackendServer backend;
    private Activity activity;
    private FrameLayout enclosing;

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        backend = BackendServer.start(new File("stubs/backend"), 0);
        activity.getSharedPreferences("O7SDK", 0).edit().putString("backendUrl", backend.getUrl()).commit();
        O7SDK.onCreate(activity, new CPC());
        // Polls at most 100 times, 50 ms apart, about 5 s, and goes on even if the grid never
        // arrives.
        for (int i = 0; i < 100 && GridHelper.getInstance().getGridFileContents() == null; i++) {
            Thread.sleep(50);
        }
        // The enclosure's child 1 is a LinearLayout whose child order shows whether the banner
        // sits above or below the other child.
        enclosing = (FrameLayout) ADC.encloseForBannerPlacement(activity, new UnityPlayer(activity));
        activity.setContentView(enclosing);
        ADC.onCreate();
        ADC.setMonitor("Ads");
        ShadowLog.clear();
    }

    @After
    public void tearDown() {
        ADC.onDestroy();
        backend.stop();
    }

    /**
     * setAdType chooses which of banner, interstitial and rewarded the provider registers adapters
     * for; registering again adds the types passed that time.
     */
    private void register(boolean banner, boolean interstitial, boolean rewarded) {
        BaiduAdProvider provider = new BaiduAdProvider();
        provider.setAdType(banner, interstitial, rewarded);
        provider.register(activity.getApplication());
    }

    private static List<String> unity() {
        List<String> sent = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            sent.add(item.msg.replace("Ads.", ""));
        }
        return sent;
    }

    @Test
    public void bannerGoesAboveOrBelowTheSpacerAndReportsItsHeightOnce() {
        register(true, false, false);
        ADC.resumeBanner();
        // Before showBannerAd the layout holds one child; afterwards the banner's FrameLayout is
        // at index 0, above it.
        LinearLayout layout = (LinearLayout) enclosing.getChildAt(1);
        assertEquals(1, layout.getChildCount());
        ADC.showBannerAd();
        FrameLayout frame = (FrameLayout) layout.getChildAt(0);
        ViewGroup duokuView = (ViewGroup) frame.getChildAt(0);
        assertEquals("AD 101", ((TextView) duokuView.getChildAt(0)).getText().toString());

        // Idling the main looper runs layout, which gives the frame its height; only then does the
        // third message appear.
        shadowOf(Looper.getMainLooper()).idle();
        int height = frame.getHeight();
        assertTrue(height > 0);
        assertEquals(List.of("AdEvent(BT)", "AdEvent(BS)", "AdEvent(BH)"), unity());
        assertEquals(height, ADC.getBannerAdHeight());

        // Moving the banner to the bottom swaps the frame to index 1 and adds exactly one message.
        ADC.setBannerBottomPosition(true);
        assertSame(frame, layout.getChildAt(1));
        assertEquals(4, unity().size());
        // Pausing empties the frame but leaves it in the layout.
        ADC.pauseBanner();
        assertEquals(0, frame.getChildCount());
    }

    @Test
    public void rewardedVideoShowsAndClosesWithoutReward() {
        register(true, true, false);
        // This fetch runs while only banner and interstitial adapters are registered; the next one
        // runs after rewarded is added.
        ADC.fetchRewardedVideoAd();
        register(false, false, true);
        ADC.fetchRewardedVideoAd();
        ADC.showRewardedVideoAd();
        // Dismissing the dialog and idling the looper closes the ad, and the expected list carries
        // no reward message. The show after that adds one last message.
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        ADC.showRewardedVideoAd();
        assertEquals(List.of("AdEvent(RG)", "AdEvent(RT)", "AdEvent(RS)", "SoftPause(R1)", "SoftPause(R0)",
                "AdEvent(RC)", "AdEvent(RF)"), unity());
    }

    @Test
    public void videoGalleryStartsAndFinishesWhenTheAppResumes() {
        ADC.openVideoGallery();
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());
        assertEquals(List.of("AdEvent(GS)"), unity());
        // The gallery counts as finished on the next onResume, which sends the second message.
        O7SDK.onResume(activity);
        assertEquals(List.of("AdEvent(GS)", "AdEvent(GC)"), unity());
    }

    @Test
    public void duokuBannerFailedShowIsAskedAgainCloseHidesItAndClickIsReported() {
        register(true, false, false);
        final O7AdInfo[] loaded = new O7AdInfo[1];
        // The proxy captures the loaded banner's info so the test can call the adapter's callbacks
        // directly.
        O7SDK.getBanners().setCallback((O7AdCallbacks) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{O7AdCallbacks.class}, (proxy, method, args) -> {
                    if (method.getName().equals("onAdLoadSuccess")) loaded[0] = (O7AdInfo) args[0];
                    return null;
                }));
        ADC.resumeBanner();
        DuokuBannerAdapter banner = (DuokuBannerAdapter) loaded[0].getAdapter();
        ADC.onCreate();

        // After onFailed, show is still carried out and sends one message.
        banner.onFailed(3);
        ShadowLog.clear();
        banner.show(activity);
        assertEquals(List.of("AdEvent(BS)"), unity());
        ShadowLog.clear();
        // onClick(2) is reported to Unity as a click and leaves the banner view's single child in
        // place.
        banner.onClick(2);
        assertEquals(List.of("AdEvent(BK)"), unity());
        ViewGroup view = (ViewGroup) banner.getView();
        assertEquals(1, view.getChildCount());
        // onClick(1) acts as a close and removes that child.
        banner.onClick(1);
        assertEquals(0, view.getChildCount());
    }
}
