/*
 * Checks the app as it runs with the Application declared in its manifest. The test confirms that
 * ChannelApplication is running and that the build constants are those of the "rc" build for the
 * "baidu" vendor. It also confirms that the ad SDK singleton holds that application, reading the
 * value through reflection on its private "application" field. Then one proxy callback is set on
 * the banner, interstitial and rewarded managers and each is triggered, recording the type,
 * adapter class and backend identifier of every load success.
 */
package com.ixtenix.talkingtomjetski;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.FrameLayout;

import com.duoku.alone.ssp.DuoKuAdSDK;
import com.ixtenix.ads.O7Ads;
import com.ixtenix.ads.interfaces.O7AdCallbacks;
import com.ixtenix.ads.interfaces.O7AdInfo;
import com.ixtenix.funnetworks.AppConfig;
import com.ixtenix.funnetworks.FunNetworks;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ChannelApplicationTest {

    @Test
    public void manifestApplicationRegistersTheBaiduProviderAndStartsTheAdSdk() throws Exception {
        assertTrue(RuntimeEnvironment.getApplication() instanceof ChannelApplication);
        assertTrue(AppConfig.RC);
        assertEquals("rc", AppConfig.BUILD_TYPE);
        assertEquals("baidu", AppConfig.BUILD_VENDOR);
        assertEquals("12.2.34", FunNetworks.LIBRARY_VERSION);
        Field application = DuoKuAdSDK.class.getDeclaredField("application");
        // The field is not public, so it must be made accessible before it can be read.
        application.setAccessible(true);
        assertSame(RuntimeEnvironment.getApplication(), application.get(DuoKuAdSDK.getInstance()));

        // Each unit makes the adapter that the provider registered for its type.
        final List<String> loaded = new ArrayList<>();
        // A dynamic Proxy implements O7AdCallbacks without spelling out each method; only
        // onAdLoadSuccess is recorded, and every other callback is ignored.
        O7AdCallbacks callbacks = (O7AdCallbacks) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{O7AdCallbacks.class}, (proxy, method, args) -> {
                    if (method.getName().equals("onAdLoadSuccess")) {
                        O7AdInfo info = (O7AdInfo) args[0];
                        loaded.add(info.getAdType() + " " + info.getAdapter().getClass().getSimpleName()
                                + " " + info.getAdapter().getAdProviderBEIdentifier());
                    }
                    return null;
                });
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        O7Ads.getBanners().setCallback(callbacks);
        O7Ads.getInterstitials().setCallback(callbacks);
        O7Ads.getRewardedVideos().setCallback(callbacks);
        // The banner is shown into a fresh FrameLayout, while interstitial and rewarded are only
        // fetched; each of them has to report its load before these calls return, because the
        // assertion follows with no wait.
        O7Ads.getBanners().show(activity, new FrameLayout(activity));
        O7Ads.getInterstitials().fetch(activity);
        O7Ads.getRewardedVideos().fetch(activity);
        // The rewarded type loads through the interstitial adapter class, and the order of the
        // list follows the order of the three calls above.
        assertEquals(List.of("BANNER DuokuBannerAdapter duoku", "INTERSTITIAL DuokuInterstitialAdapter duoku",
                "REWARDED DuokuInterstitialAdapter duoku"), loaded);
    }
}
