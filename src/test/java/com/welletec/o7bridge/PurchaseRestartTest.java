/*
 * Checks that purchases survive a restart of PRC and that a stored queue that cannot be read is
 * dropped. A restart is imitated by clearing PRC's static fields through reflection, then calling
 * onCreate and setMonitor again.
 */
package com.welletec.o7bridge;

import static com.ixtenix.TestSupport.unity;
import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.ixtenix.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.Collection;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PurchaseRestartTest {

    /** PRC as after a restart: its memory cleared, then onCreate. */
    private static void restart(Activity activity) throws Exception {
        for (String name : List.of("gPrefs", "gMonitor", "gSent", "gQueue", "gSeenC", "gSeenN")) {
            Field field = PRC.class.getDeclaredField(name);
            field.setAccessible(true);
            // Collections are emptied in place rather than set to null, so PRC keeps the same
            // objects; every other field is nulled. The log is cleared so that the checks after a
            // restart count only its own Unity messages.
            if (field.get(null) instanceof Collection) {
                ((Collection<?>) field.get(null)).clear();
            } else {
                field.set(null, null);
            }
        }
        ShadowLog.clear();
        PRC.onCreate(activity);
        PRC.setMonitor("Shop");
    }

    @Test
    public void queueAndSeenConsumablesAreDeliveredAgainAndBadDataIsDropped() throws Exception {
        Activity activity = TestSupport.startBilling();
        TestSupport.payPlatform();
        PRC.setMonitor("Shop");
        RLY.PurchaseManager_buy("coins_small");
        RLY.PurchaseManager_buy("coins_small");
        RLY.PurchaseManager_buy("no_ads");
        PRC.eventObserved();

        // Of two coins_small and one no_ads, one was acknowledged before the restart. Yet all
        // three successes, the repeated consumable included, are expected again after it.
        restart(activity);
        PRC.eventObserved();
        PRC.eventObserved();
        assertEquals(List.of("Shop.PurchaseSuccess(coins_small)", "Shop.PurchaseSuccess(coins_small)",
                "Shop.PurchaseSuccess(no_ads)"), unity());

        activity.getSharedPreferences("com.welletec.o7bridge.PRC", 0).edit().putString("q", "=").commit();
        restart(activity);
        assertEquals(List.of(), unity());
    }
}
