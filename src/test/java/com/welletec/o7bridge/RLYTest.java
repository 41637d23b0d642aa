/*
 * Checks RLY's entry points for versions, JSON lists, SDK events, billing, connectivity, log mail,
 * news and interstitials. The first test walks through most of them against a local BackendServer
 * and starts billing only midway, so billing availability can be seen to change. The second test
 * waits for news dialogs and an interstitial that load asynchronously.
 */
package com.welletec.o7bridge;

import static com.ixtenix.TestSupport.await;
import static com.ixtenix.TestSupport.received;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.TextView;

import com.ixtenix.TestSupport;
import com.ixtenix.ads.O7Ads;
import com.ixtenix.backend.BackendServer;
import com.ixtenix.o7sdk.O7Application;
import com.ixtenix.o7sdk.O7SDK;
import com.ixtenix.talkingfriends.ad.AdVersions;
import com.ixtenix.talkingtomjetski2.BuildConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RLYTest {

    @Test
    public void entriesReachTheSdkBillingAndLogs() throws Exception {
        assertEquals(BuildConfig.VERSION_NAME, RLY.VersionInfo_getAppVersion());
        assertEquals(O7SDK.getVersion(), RLY.VersionInfo_getSDKVersion());
        assertEquals(AdVersions.LIBRARY_VERSION, RLY.VersionInfo_getAdsSDKVersion());

        // null and malformed JSON both give null, while "[]" gives an empty list, so a caller can
        // tell a failed parse from an empty one.
        assertNull(RLY.deserializeAsStringList(null));
        assertNull(RLY.deserializeAsStringList("[\"a\""));
        assertEquals(List.of(), RLY.deserializeAsStringList("[]"));

        Activity activity = TestSupport.activity();
        BackendServer server = TestSupport.backend(activity);
        O7SDK.onCreate(activity, new CPC());
        // Before TestSupport.startBilling() billing is not available, and the availability check
        // that follows is only required not to throw.
        assertFalse(RLY.PurchaseManager_isBillingAvailable());
        RLY.PurchaseManager_checkBillingSupported("[\"coins_small\"]");

        RLY.O7SDK_addEvent(5, "e5", "g5", null, null, 3, 4, null, 6, null, false);
        RLY.O7SDK_addAndSendEvent(2, "e2", "g2", null, null, 3, 4, null, 6, null, false);
        // addEvent only queues e5, so once the send for e2 arrives, both are expected in one POST.
        // e5's object ends with a comma and e2's closes the array.
        await(() -> received(server, "POST /events", "e2"));
        // have_values 5 gives p3 and p6 (sent as res), 2 gives p4 alone.
        assertTrue(received(server, "POST /events", "\"gid\":\"g5\",\"ts\""));
        assertTrue(received(server, "POST /events", "\"inventory\":true,\"res\":\"6\",\"p3\":\"3\"},"));
        assertTrue(received(server, "POST /events", "\"inventory\":true,\"p4\":\"4\"}]"));
        server.stop();

        TestSupport.startBilling();
        assertTrue(RLY.PurchaseManager_isBillingAvailable());
        assertEquals("¥6", RLY.PurchaseManager_getPrice("coins_small"));
        assertTrue(RLY.PurchaseManager_isConsumable("coins_small"));
        assertFalse(RLY.PurchaseManager_isConsumable("no_ads"));
        assertTrue(RLY.PurchaseManager_isSubscription("vip_month"));
        assertFalse(RLY.PurchaseManager_isSubscription("coins_small"));

        assertTrue(RLY.Util_isOnline());
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Clearing the shadow ConnectivityManager's active network makes Util_isOnline false, so
        // the result follows the active network info.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertFalse(RLY.Util_isOnline());

        O7Application.getTopExceptionHandler().checkAndShowStackTrace(activity);
        // The file list is a JSON array of paths. The mail is started through a chooser with
        // request code 9, and its attachment is a file-provider content URI for the file under the
        // files folder.
        RLY.O7SDK_sendLogs("dev@example.com", "Logs", "Body", "[\"" + activity.getFilesDir() + "/a.log\"]");
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(9, chooser.requestCode);
        Intent mail = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("content://com.ixtenix.talkingtomjetski.bd.fileprovider/files/a.log",
                mail.getParcelableArrayListExtra(Intent.EXTRA_STREAM).get(0).toString());
    }

    @Test
    public void newEntriesOpenNewsAndInterstitials() throws Exception {
        Activity activity = TestSupport.activity();
        BackendServer server = TestSupport.backend(activity);
        // A later session, so that auto news may show.
        activity.getSharedPreferences("NewsHelper.Session", Context.MODE_PRIVATE).edit()
                .putLong("NewsHelper.Session.Time", System.currentTimeMillis()).commit();
        O7SDK.onCreate(activity, new CPC());
        O7SDK.onResume(activity);

        // News loads asynchronously, so the show call is repeated inside await until a dialog
        // appears.
        await(() -> {
            RLY.O7SDK_showManualNews();
            return ShadowDialog.getLatestDialog() != null;
        });
        ShadowDialog.getLatestDialog().dismiss();
        // getShownDialogs also counts dismissed dialogs, so a size of two means the auto news
        // dialog appeared after the manual one.
        await(() -> {
            RLY.O7SDK_showAutoNews();
            return ShadowDialog.getShownDialogs().size() == 2;
        });
        ShadowDialog.getLatestDialog().dismiss();

        await(() -> O7Ads.getInterstitials().isLoaded());
        assertTrue(RLY.O7SDK_showInterstitial("menu", "race"));
        await(() -> ShadowDialog.getShownDialogs().size() == 3);
        Dialog block = ShadowDialog.getLatestDialog();
        // The ad SDK's block dialog shows "AD " followed by the seat id, so this message shows
        // that the interstitial used seat 102.
        assertEquals("AD 102", ((TextView) block.findViewById(android.R.id.message)).getText().toString());
        server.stop();
    }
}
