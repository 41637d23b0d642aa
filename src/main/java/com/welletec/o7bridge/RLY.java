/*
 * Exposes the O7SDK, its purchase manager and a few other services to Unity as static calls that
 * take and return primitives and strings. Lists cross the boundary as JSON arrays: results are
 * encoded with JSONArray, and JSON arguments are parsed by deserializeAsStringList or
 * deserializeAsStringArray, which PRC also uses to restore its queue. Calls that need a context
 * pass UnityPlayer.currentActivity, and the news views are started on the UI thread.
 */
package com.welletec.o7bridge;

import com.bradedex.demand.BradedexRealize;
import com.ixtenix.funnetworks.exceptions.EngineException;
import com.ixtenix.funnetworks.util.Util;
import com.ixtenix.o7sdk.O7Application;
import com.ixtenix.o7sdk.O7SDK;
import com.ixtenix.talkingfriends.billing.PurchaseManager;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class RLY {

    public static String VersionInfo_getAppVersion() {
        return "1.1.2";
    }

    public static String VersionInfo_getSDKVersion() {
        return O7SDK.getVersion();
    }

    public static String VersionInfo_getAdsSDKVersion() {return "12.2.34"; }

    /**
     * Returns null, not an empty array, when the SDK gives no list.
     */
    public static String O7SDK_getOnDemandEventsList() {
        final List<String> strings = O7SDK.getOnDemandEventsList();
        return (strings != null) ? new JSONArray(strings).toString() : null;
    }

    public static String O7SDK_getUDIDHash() {
        return O7SDK.getUDIDHash(UnityPlayer.currentActivity);
    }

    /**
     * The bits of have_values say which long arguments are real: 0x1 for p3l, 0x2 for p4l and 0x4
     * for p6l, and a clear bit passes null. Example: have_values 5 passes p3l and p6l and nulls
     * p4l.
     */
    public static void O7SDK_addEvent(
            int have_values,
            String eid, String gid,
            String p1, String p2, long p3l, long p4l, String p5,
            long p6l, String evd,
            boolean isOnDemand) {
        final Long p3L = (have_values & 0x0001) != 0 ? p3l : null;
        final Long p4L = (have_values & 0x0002) != 0 ? p4l : null;
        final Long p6L = (have_values & 0x0004) != 0 ? p6l : null;
        O7SDK.addEvent(eid,gid,p1,p2,p3L,p4L,p5,p6L,evd,isOnDemand);
    }

    /**
     * Uses the same bit mapping as O7SDK_addEvent, then sends at once through addAndSendEvent.
     */
    public static void O7SDK_addAndSendEvent(
            int have_values,
            String eid, String gid,
            String p1, String p2, long p3l, long p4l, String p5,
            long p6l, String evd,
            boolean isOnDemand) {
        final Long p3L = (have_values & 0x0001) != 0 ? p3l : null;
        final Long p4L = (have_values & 0x0002) != 0 ? p4l : null;
        final Long p6L = (have_values & 0x0004) != 0 ? p6l : null;
        O7SDK.addAndSendEvent(eid,gid,p1,p2,p3L,p4L,p5,p6L,evd,isOnDemand);
    }

    /**
     * The JSON is parsed twice, so PRC and the purchase manager each hold their own list. Without
     * a purchase manager neither is updated, and bad JSON passes null to both.
     */
    public static void PurchaseManager_checkBillingSupported(String knownProductIdsAsJSON) {
        // also update the PRC
        PurchaseManager pm = O7SDK.getIapManager();
        if (pm != null) {
            PRC.expect(deserializeAsStringList(knownProductIdsAsJSON));
            pm.checkBillingSupported(deserializeAsStringList(knownProductIdsAsJSON));
        }
    }

    /**
     * False when no purchase manager exists.
     */
    public static boolean PurchaseManager_isBillingAvailable() {
        return (O7SDK.getIapManager() != null) ? O7SDK.getIapManager().isBillingAvailable() : false;
    }

    public static boolean PurchaseManager_buy(String productID) {
        return O7SDK.getIapManager().buy(productID);
    }
    
    public static String  UnitygetAppid() {
        return BradedexRealize.UnitygetAppid();
    }
    public static String  UnitygetOpenid() {
        return BradedexRealize.UnitygetOpenid();
    }
    public static String  UnitygetAppkey() {
        return BradedexRealize.UnitygetAppkey();
    }
    
    /**
     * Prefixes the price with the yen sign and strips every 元 character. Example: "6元" becomes
     * "¥6".
     */
    public static String PurchaseManager_getPrice(String productID) {
        String Price = "¥" + O7SDK.getIapManager().getPrice(productID);
        if(Price.contains("元")){
            //如果包含”元“，进行替换
            Price = Price.replaceAll("元", "");
        }
        return Price;
    }

    public static boolean  PurchaseManager_isConsumable(String productID) {
        return PurchaseManager.Util.isConsumable(productID);
    }

    public static boolean PurchaseManager_isSubscription(String productID) {
        return PurchaseManager.Util.isSubscription(productID);
    }

    public static void O7SDK_openRateThisApp() {
        O7SDK.openRateThisApp(UnityPlayer.currentActivity);
    }

    public static void O7SDK_setAdTrackingEnabledStatus(boolean shouldEnable) {
        O7SDK.setAdTrackingEnabledStatus(UnityPlayer.currentActivity, shouldEnable);

    }

    public static boolean Util_isOnline() {
        return Util.isOnline(UnityPlayer.currentActivity);
    }

    public static boolean O7SDK_getIsSubscribedToPush() {
        return O7SDK.getIsSubscribedToPush(UnityPlayer.currentActivity);
    }

    public static int O7SDK_mustShowAgeGate() {
        return O7SDK.mustShowAgeGate(UnityPlayer.currentActivity);
    }
    
    public static void O7SDK_setUserGender(int ordinal) {
        O7SDK.setUserGender(ordinal);
    }
    
    public static void O7SDK_setUserBirthYear(int year) {
        O7SDK.setUserBirthYear(UnityPlayer.currentActivity, year);
    }

    public static void O7SDK_saveCountryAndSendEvent(String value) {
        O7SDK.saveCountryAndSendEvent(value,UnityPlayer.currentActivity);
    }

    public static String O7SDK_getValidCountryCodes() {
        final String[] strings = O7SDK.getValidCountryCodes();
        return (strings != null) ?  new JSONArray(Arrays.asList(strings)).toString() : null;
    }

    public static boolean O7SDK_isVideoGalleryAvailable() {
        return O7SDK.isVideoGalleryAvailable(UnityPlayer.currentActivity);
    }

    /**
     * The news views are made on the UI thread; whether they open reaches Unity through CPC.
     */
    public static void O7SDK_showAutoNews() {
        // runOnUiThread runs the call at once when already on the UI thread and queues it
        // otherwise, so this may return before the news view is built.
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            public void run() {
                O7SDK.showAutoNews();
            }
        });
    }

    public static void O7SDK_showManualNews() {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            public void run() {
                O7SDK.showManualNews();
            }
        });
    }

    public static boolean O7SDK_showInterstitial(String from, String to) {
        return O7SDK.showInterstitial(from, to);
    }

    /**
     * Wraps the description and stack trace in an EngineException and hands it to the top
     * exception handler as if it had been thrown on the calling thread.
     */
    public static void O7SDK_saveAndSendStackTrace(String description, String stackTrace) {
        EngineException engineException = EngineException.getEngineException(description, stackTrace);
        O7Application.getTopExceptionHandler().uncaughtException(Thread.currentThread(), engineException);
    }

    /**
     * Request code passed with the log mail to sendLogs.
     */
    private static final int REQUEST_CODE_SEND_EMAIL = 9;
    /**
     * Attachments arrive as a JSON array of strings; a malformed array passes null.
     */
    public static void O7SDK_sendLogs(String recipientEmail, String subject, String body, String attachmentsAsJSON) {
        O7Application.getTopExceptionHandler()
                .sendLogs(recipientEmail, subject, body, deserializeAsStringArray(attachmentsAsJSON), REQUEST_CODE_SEND_EMAIL);
    }
    
    /**
     * Returns null for null input, for text that is not a JSON array, or when any element cannot
     * be read as a string; otherwise it returns a list in array order. Example: ["a","b"] gives
     * [a, b].
     */
    static List<String> deserializeAsStringList(String json) {
        List<String> ret = null;
        if (json != null) {
            JSONArray array = null;
            try {
                array = new JSONArray(json);
            }
            catch (JSONException e) {
                // Parse errors are only logged; the array stays null and the method returns null.
                e.printStackTrace();
            }
            if (array != null) {
                final int n = array.length();
                ret = new ArrayList<>(n);
                for (int i = 0; i < n; ++i) {
                    try {
                        final String strval = array.getString(i);
                        ret.add(strval);
                    }
                    catch (JSONException e) {
                        e.printStackTrace();
                        // One bad element discards the partial list, so callers never see a
                        // shortened result.
                        ret = null;
                        break;
                    }
                }
            }
        }
        return ret;
    }
    
    /**
     * Follows the same rules as deserializeAsStringList but returns an array of the same length as
     * the JSON array.
     */
    static String[] deserializeAsStringArray(String json) {
        String[] ret = null;
        if (json != null) {
            JSONArray array = null;
            try {
                array = new JSONArray(json);
            }
            catch (JSONException e) {
                e.printStackTrace();
            }
            if (array != null) {
                final int n = array.length();
                ret = new String[n];
                for (int i = 0; i < n; ++i) {
                    try {
                        ret[i] = array.getString(i);
                    }
                    catch (JSONException e) {
                        e.printStackTrace();
                        ret = null;
                        break;
                    }
                }
            }
        }
        return ret;
    }
}
