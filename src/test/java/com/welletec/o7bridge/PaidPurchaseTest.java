/*
 * Checks purchases once TestSupport.payPlatform() has run, with the backend pointed at a local
 * BackendServer. Successes are expected to reach Unity one at a time as PRC.eventObserved()
 * acknowledges them. Consumables are expected to stay in PRC's stored list until consumed. A paid
 * purchase is expected to post an in-app-purchase event, mark a paying user and stop interstitial
 * fetching.
 */
package com.welletec.o7bridge;

import static com.ixtenix.TestSupport.unity;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.util.Base64;

import com.ixtenix.TestSupport;
import com.ixtenix.backend.BackendServer;
import com.ixtenix.o7sdk.O7SDK;
import com.ixtenix.o7sdk.interstitials.InterstitialManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PaidPurchaseTest {

    /** The purchases PRC stored, unmasked. */
    private static String stored(Activity activity) {
        // The value under "q" is Base64 of bytes each XOR-ed with (index mod 17) + 1: byte 0 with
        // 1, byte 16 with 17, byte 17 with 1 again. XOR-ing once more restores the text, and a
        // missing value decodes to no bytes and gives an empty string.
        byte[] data = Base64.decode(activity.getSharedPreferences("com.welletec.o7bridge.PRC", 0).getString("q", ""), 0);
        for (int i = 0; i < data.length; i++) {
            data[i] ^= (byte) (i % 17 + 1);
        }
        return new String(data, StandardCharsets.UTF_8);
    }

    @Test
    public void paidPurchasesAreDeliveredOneAtATimeAndMakeAPayingUser() throws Exception {
        // No grid in this folder, so no interstitial fetcher runs of itself.
        BackendServer backend = BackendServer.start(new File("stubs/backend/news"), 0);
        TestSupport.setBackend(RuntimeEnvironment.getApplication(), backend.getUrl());
        Activity activity = TestSupport.startBilling();
        TestSupport.payPlatform();
        PRC.setMonitor("Shop");

        // The third buy, of no_ads again, is expected to give only a state change and no second
        // success.
        RLY.PurchaseManager_buy("coins_small");
        RLY.PurchaseManager_buy("no_ads");
        PRC.eventObserved();
        PRC.eventObserved();
        RLY.PurchaseManager_buy("no_ads");
        assertEquals(List.of("Shop.PurchaseStateChange(coins_small)", "Shop.PurchaseSuccess(coins_small)",
                "Shop.PurchaseStateChange(no_ads)", "Shop.PurchaseSuccess(no_ads)",
                "Shop.PurchaseStateChange(no_ads)"), unity());
        assertEquals("[\"coins_small\"]", stored(activity));
        PRC.consume("coins_small");
        assertEquals("[]", stored(activity));

        TestSupport.await(() -> TestSupport.received(backend, "POST /events", "\"eid\":\"in-app-purchase\""));
        assertTrue(TestSupport.received(backend, "POST /events", "\"p4\":\"600\""));
        assertTrue(O7SDK.getIsPayingUser());
        Object interstitials = TestSupport.field(O7SDK.class, "interstitialManager", null);
        assertEquals(true, TestSupport.field(InterstitialManager.class, "mStopFetching", interstitials));
        backend.stop();
    }
}
