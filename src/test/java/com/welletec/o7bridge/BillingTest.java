/*
 * Robolectric tests of the billing bridge with a pay platform whose pay call, as DKPlatform shows,
 * answers with status 3012. The tests expect that status to end as CANCELED. Each test starts
 * billing through TestSupport and drives RLY, PRC or the event bus. It then checks the Unity
 * messages that unity() collects as "Object.Method(argument)" strings, the purchase states fired
 * on event -202, or what DKPlatform does and keeps.
 */
package com.welletec.o7bridge;

import static com.ixtenix.TestSupport.unity;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Process;

import com.bradedex.demand.BradedexRealize;
import com.duoku.platform.single.DKPlatform;
import com.ixtenix.TestSupport;
import com.ixtenix.o7sdk.O7SDK;
import com.ixtenix.talkingfriends.billing.PurchaseManager.PurchaseState;
import com.ixtenix.talkingfriends.billing.PurchaseStateChangeData;
import com.ixtenix.talkingfriends.event.EventBus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProcess;

import java.util.ArrayList;
import java.util.List;

/** The pay platform stand-in as shipped: unpaid. */
@RunWith(RobolectricTestRunner.class)
public class BillingTest {

    /**
     * An availability answer made while no monitor is set is held and sent once setMonitor("Shop")
     * runs. So the first expected message comes from the call made before the monitor existed, and
     * gold_bar is expected to be left out of it.
     */
    @Test
    public void billingAvailableListsPricedProductsAndIsHeldUntilAMonitorIsSet() {
        TestSupport.startBilling();
        PRC.setMonitor(null);
        RLY.PurchaseManager_checkBillingSupported("[\"coins_small\",\"gold_bar\",\"vip_month\"]");
        assertEquals(List.of(), unity());

        PRC.setMonitor("Shop");
        // A list that is not valid JSON sends nothing; the valid call after it still works.
        RLY.PurchaseManager_checkBillingSupported("[\"no_ads\", vip_month");
        RLY.PurchaseManager_checkBillingSupported("[\"no_ads\"]");
        assertEquals(List.of("Shop.BillingBecomesAvailable([\"coins_small\",\"vip_month\"])",
                "Shop.BillingBecomesAvailable([\"no_ads\"])"), unity());
    }

    @Test
    public void unpaidPurchaseIsCancelledAndNotDelivered() {
        TestSupport.startBilling();
        List<PurchaseState> states = new ArrayList<>();
        EventBus.getInstance().addListener(-202, (id, data) -> states.add(((PurchaseStateChangeData) data).getPurchaseState()));
        PRC.setMonitor("Shop");

        // buy returns true even though the platform answers unpaid. The test expects one CANCELED
        // state, one PurchaseStateChange for Unity, no PurchaseSuccess and no paying user.
        assertTrue(RLY.PurchaseManager_buy("no_ads"));
        assertEquals(List.of(PurchaseState.CANCELED), states);
        assertEquals(List.of("Shop.PurchaseStateChange(no_ads)"), unity());
        assertFalse(O7SDK.getIsPayingUser());
    }

    @Test
    public void exitAsksThePlatformAndFinishes() {
        Activity activity = TestSupport.startBilling();
        BradedexRealize.Init(activity);
        // DKPlatform's exit call answers at once, so the finishing activity and the killed process
        // can be checked straight after the call.
        BradedexRealize.onExit();
        assertTrue(activity.isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void resumeAndPauseReachThePlatformStatistics() throws Exception {
        TestSupport.startBilling();
        EventBus.getInstance().fireEvent(-1);
        // statisticRunning is private, so it is read by reflection. Event -1 is expected to set it
        // through the resume call and -2 to clear it through the pause call.
        assertEquals(true, TestSupport.field(DKPlatform.class, "statisticRunning", DKPlatform.getInstance()));
        EventBus.getInstance().fireEvent(-2);
        assertEquals(false, TestSupport.field(DKPlatform.class, "statisticRunning", DKPlatform.getInstance()));
    }
}
