package com.ixtenix.o7sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import com.ixtenix.ads.O7Ads;
import com.ixtenix.ads.interfaces.O7BannerAd;
import com.ixtenix.ads.interfaces.O7FullpageAd;
import com.ixtenix.funnetworks.FunNetworks;
import com.ixtenix.funnetworks.tracker.EventTracker;
import com.ixtenix.funnetworks.ui.videogallery.VideoGalleryCallback;
import com.ixtenix.funnetworks.util.Logger;
import com.ixtenix.funnetworks.util.MyHttpResponse;
import com.ixtenix.funnetworks.util.RESTClient;
import com.ixtenix.funnetworks.util.Util;
import com.ixtenix.o7sdk.interstitials.InterstitialManager;
import com.ixtenix.talkingfriends.billing.PurchaseManager;
import com.ixtenix.talkingfriends.billing.impl.PurchaseManagerImpl;
import com.ixtenix.talkingfriends.event.EventBus;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/**
 * <p>Static facade of the company SDK. {@link #onCreate} keeps the activity, joins the events,
 * the event tracker and the grid, and downloads the grid from the backend.</p>
 * <p>Settings and user data live in the SharedPreferences file "O7SDK"; the backend URL is its
 * key "backendUrl".</p>
 */
public class O7SDK {

    private static final String TAG = O7SDK.class.getSimpleName();
    private static final String VERSION = "1.0";
    private static final String PREFS = "O7SDK";
    private static final int TIMEOUT = 10000;

    private static Activity activity;
    private static O7Events o7Events;
    private static EventTracker eventTracker;
    private static O7CrossPromo crossPromo;
    private static VideoGalleryCallback videoGalleryCallback;
    private static volatile boolean gridDownloaded;
    private static InterstitialManager interstitialManager;
    private static PurchaseManager iapManager;

    // One callback object, so GridHelper keeps it once however often onCreate runs.
    private static final GridHelper.GridHelperCallback gridHelperCallback = new GridHelper.GridHelperCallback() {
        @Override
        public void onGridReady() {
            interstitialManager.initialize(activity);
            crossPromo.onGridReady();
            EventBus.getInstance().fireEvent(gridDownloaded ? -1100 : -1101);
        }
    };

    public static void onCreate(Activity activity, O7CrossPromoController crossPromoController) {
        O7SDK.activity = activity;
        eventTracker = EventTracker.getInstance(activity);
        o7Events = new O7Events(activity);
        if (interstitialManager == null) {
            interstitialManager = new InterstitialManager();
        }
        iapManager = FunNetworks.isIapu() ? new PurchaseManagerImpl(activity, EventBus.getInstance()) : null;

        SharedPreferences prefs = prefs(activity);
        if (!prefs.getBoolean("firstRunDone", false)) {
            o7Events.firstInstallEvent();
            prefs.edit().putBoolean("firstRunDone", true).apply();
        }

        crossPromo = new O7CrossPromo(activity, eventTracker, crossPromoController);
        GridHelper.getInstance().registerGridHelperCallback(gridHelperCallback);
        downloadGrid(activity);
    }

    public static void onResume(Activity activity) {
        interstitialManager.onResume(activity);
        crossPromo.onResume();
        // Back from the video gallery.
        if (videoGalleryCallback != null) {
            videoGalleryCallback.onVideoGalleryFinish();
            videoGalleryCallback = null;
        }
    }

    public static void onPause(Activity activity) {
        interstitialManager.onPause(activity);
        crossPromo.onPause();
    }

    public static void onDestroy() {
        crossPromo.onDestroy();
    }

    /**
     * @return {@code true} if the SDK handled the back press
     */
    public static boolean onBackPressed() {
        return crossPromo.onBackPressed();
    }

    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Only sendLogs starts an activity for a result here, and its result needs no handling.
    }

    public static String getVersion() {
        return VERSION;
    }

    public static void setEnableLogs(boolean enable) {
        Logger.setEnabled(enable);
    }

    /**
     * SHA-1 hex of ANDROID_ID, or of a UUID made once and stored when the device has none.
     */
    public static String getUDIDHash(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (id == null) {
            SharedPreferences prefs = prefs(context);
            id = prefs.getString("udid", null);
            if (id == null) {
                id = UUID.randomUUID().toString();
                prefs.edit().putString("udid", id).apply();
            }
        }
        return sha1(id);
    }

    public static void addEvent(String eid, String gid, String p1, String p2, Long p3, Long p4, String p5, Long p6, String data, boolean isOnDemandEvent) {
        o7Events.addEvent(gid, eid, p1, p2, p3, p4, p5, data, p6, isOnDemandEvent);
    }

    public static void addAndSendEvent(String eid, String gid, String p1, String p2, Long p3, Long p4, String p5, Long p6, String data, boolean isOnDemandEvent) {
        o7Events.addAndSendEvent(gid, eid, p1, p2, p3, p4, p5, data, p6, isOnDemandEvent);
    }

    /**
     * @return the grid's "onDemandEvents", or null without a grid
     */
    public static List<String> getOnDemandEventsList() {
        JSONObject grid = getGrid();
        if (grid == null) {
            return null;
        }
        List<String> events = new ArrayList<>();
        JSONArray ids = grid.optJSONArray("onDemandEvents");
        for (int i = 0; ids != null && i < ids.length(); i++) {
            events.add(ids.optString(i));
        }
        return events;
    }

    /**
     * @return 1 when the grid asks for the age gate and no birth year is stored, else 0
     */
    public static int mustShowAgeGate(Context context) {
        JSONObject ageGate = getGridPart("ageGate");
        boolean show = ageGate != null && ageGate.optBoolean("show");
        return (show && !prefs(context).contains("birthYear")) ? 1 : 0;
    }

    /**
     * Stores the birth year and fires -1200 with whether the age reaches the grid's minAge.
     */
    public static void setUserBirthYear(Context context, int year) {
        prefs(context).edit().putInt("birthYear", year).apply();
        JSONObject ageGate = getGridPart("ageGate");
        int minAge = (ageGate != null) ? ageGate.optInt("minAge") : 0;
        boolean passed = Calendar.getInstance().get(Calendar.YEAR) - year >= minAge;
        EventBus.getInstance().fireEvent(-1200, passed);
    }

    public static void setUserGender(int ordinal) {
        prefs(activity).edit().putInt("gender", ordinal).apply();
    }

    public static void saveCountryAndSendEvent(String countryCode, Context context) {
        prefs(context).edit().putString("country", countryCode).apply();
        o7Events.addAndSendEvent("user", "country", countryCode, null, null, null, null, null, null, true);
    }

    public static String[] getValidCountryCodes() {
        return Locale.getISOCountries();
    }

    public static void openRateThisApp(Context context) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName())));
    }

    public static void setAdTrackingEnabledStatus(Context context, boolean enabled) {
        prefs(context).edit().putBoolean("adTrackingEnabled", enabled).apply();
    }

    public static void subscribeToPushNotifications(Context context) {
        changePushSubscription(context, true);
    }

    public static void unsubscribeToPushNotifications(Context context) {
        changePushSubscription(context, false);
    }

    public static boolean getIsSubscribedToPush(Context context) {
        return prefs(context).getBoolean("pushSubscribed", false);
    }

    /**
     * The stored paying-user flag ("payingUser").
     */
    public static boolean getIsPayingUser() {
        return prefs(activity).getBoolean("payingUser", false);
    }

    /**
     * Stores the paying-user flag; a paying user gets no more interstitials.
     */
    public static void setIsPayingUser(boolean isPayingUser) {
        prefs(activity).edit().putBoolean("payingUser", isPayingUser).apply();
        if (isPayingUser) {
            interstitialManager.disableForPayingUser();
        }
    }

    /**
     * @return the purchase manager, or null when in-app purchases are not enabled
     */
    public static PurchaseManager getIapManager() {
        return iapManager;
    }

    /**
     * @return whether an interstitial was shown for the transition (see InterstitialManager)
     */
    public static boolean showInterstitial(String from, String to) {
        return interstitialManager.showInterstitial(from, to);
    }

    public static O7BannerAd getBanners() {
        return O7Ads.getBanners();
    }

    public static O7FullpageAd getRewardedVideos() {
        return O7Ads.getRewardedVideos();
    }

    /**
     * Synchronous POST of the payload to the endpoint (resolved against the backend URL) with the
     * UDID hash, forceOverwriteMode and an SHA-1 of payload + signatureMagic as query parameters.
     */
    public static void o7RestApi(Context context, O7RestApiCallback callback, String endpoint, String payload, String signatureMagic, String forceOverwriteMode) {
        try {
            String url = Util.getBackendUrl(context, endpoint)
                    + "?udid=" + URLEncoder.encode(getUDIDHash(context), "UTF-8")
                    + "&forceOverwriteMode=" + URLEncoder.encode(String.valueOf(forceOverwriteMode), "UTF-8")
                    + "&signature=" + sha1(payload + signatureMagic);
            StringBuilder body = new StringBuilder();
            int status = request(url, payload, RESTClient.RequestType.POST, body);
            callback.onResponse(status, body.toString());
        } catch (IOException e) {
            callback.onResponse(0, e.toString());
        }
    }

    public static boolean isVideoGalleryAvailable(Context context) {
        return getVideoGalleryUrl() != null && Util.isOnline(context);
    }

    /**
     * Views the grid's video gallery URL; the callback finishes at the next onResume.
     */
    public static void openVideoGallery(VideoGalleryCallback callback) {
        String url = getVideoGalleryUrl();
        if (url == null) {
            return;
        }
        callback.onVideoGalleryStart();
        videoGalleryCallback = callback;
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(Util.getBackendUrl(activity, url))));
        } catch (IOException e) {
            Logger.error(TAG, "Video gallery URL error: " + e.getMessage());
        }
    }

    /**
     * @return the manual news button image's path, "" for the bundled one, or null without manual news
     */
    public static String getManualNewsButtonPath() {
        return crossPromo.getManualNewsButtonPath();
    }

    public static boolean showAutoNews() {
        return crossPromo.showAutoNews();
    }

    public static boolean showManualNews() {
        return crossPromo.showManualNews();
    }

    private static String getVideoGalleryUrl() {
        JSONObject videoGallery = getGridPart("videoGallery");
        return (videoGallery != null) ? videoGallery.optString("url", null) : null;
    }

    /**
     * Downloads the grid in the background and stores it as "jsonResponse"; then GridHelper reads
     * it (or its stored grid, when the download failed) and the grid callback fires -1100/-1101.
     */
    private static void downloadGrid(final Context context) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean downloaded = false;
                try {
                    StringBuilder grid = new StringBuilder();
                    if (request(Util.getBackendUrl(context, "grid"), null, RESTClient.RequestType.GET, grid) / 100 == 2) {
                        Util.saveData(context, "jsonResponse", grid.toString());
                        downloaded = true;
                    }
                } catch (IOException e) {
                    Logger.error(TAG, "Grid download error: " + e.getMessage());
                }
                gridDownloaded = downloaded;
                if (downloaded) {
                    GridHelper.getInstance().onGridDownloaded(context);
                }
                GridHelper.getInstance().onGridReady(context);
            }
        }).start();
    }

    /**
     * POSTs the UDID hash in the background; a 2xx changes the stored state. Then -900 (subscribed)
     * or -901 on the main thread.
     */
    private static void changePushSubscription(final Context context, final boolean subscribe) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final SharedPreferences prefs = prefs(context);
                try {
                    String url = Util.getBackendUrl(context, subscribe ? "push/subscribe" : "push/unsubscribe");
                    if (request(url, "udid=" + getUDIDHash(context), RESTClient.RequestType.POST, new StringBuilder()) / 100 == 2) {
                        prefs.edit().putBoolean("pushSubscribed", subscribe).commit();
                    }
                } catch (IOException e) {
                    Logger.error(TAG, "Push subscription error: " + e.getMessage());
                }
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        EventBus.getInstance().fireEvent(prefs.getBoolean("pushSubscribed", false) ? -900 : -901);
                    }
                });
            }
        }).start();
    }

    /**
     * Sends the request, appends the answer's body to body and returns its status.
     */
    private static int request(String url, String data, RESTClient.RequestType type, StringBuilder body) throws IOException {
        MyHttpResponse response = RESTClient.getResponse(url, data, type, null, null, TIMEOUT, null);
        try {
            body.append(Util.streamToString(response.getResponse()));
            return response.getResponseCode();
        } finally {
            response.closeConnection();
        }
    }

    private static JSONObject getGridPart(String name) {
        JSONObject grid = getGrid();
        return (grid != null) ? grid.optJSONObject(name) : null;
    }

    private static JSONObject getGrid() {
        String grid = GridHelper.getInstance().getGridFileContents();
        try {
            return (grid != null) ? new JSONObject(grid) : null;
        } catch (JSONException e) {
            Logger.error(TAG, "Grid parsing error: " + e.getMessage());
            return null;
        }
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static String sha1(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
