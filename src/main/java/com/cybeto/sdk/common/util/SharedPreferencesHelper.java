/*
 * Reads and writes two settings of the communication layer in a preferences file opened in
 * multi-process mode: the switch for the HTTP fallback URL and the time of the last retry-interval
 * save.
 */
package com.cybeto.sdk.common.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The fallback flag and the last ping time, kept in Bee7CommConf.
 */
public class SharedPreferencesHelper {

    private static final String PREFS = "Bee7CommConf";
    private static final String KEY_HTTP_FALLBACK = "Bee7_HttpFallbackUrlEnabled";
    private static final String KEY_HTTP_RETRY_TS = "Bee7_DefaultHttpRetryIntervalTimestamp";

    private static SharedPreferences prefs(Context context) {
        // Multi-process mode makes other processes of the app reread the file instead of trusting
        // a stale cache.
        return context.getSharedPreferences(PREFS, Utils.getMultiProcessPrefMode());
    }

    public static boolean isHttpFallbackUrlEnabled(Context context) {
        return prefs(context).getBoolean(KEY_HTTP_FALLBACK, false);
    }

    public static void setHttpFallbackUrlEnabled(Context context, boolean enabled) {
        // commit writes synchronously, so the flag is on disk before the method returns.
        prefs(context).edit().putBoolean(KEY_HTTP_FALLBACK, enabled).commit();
    }

    public static long getDefaultHttpRetryIntervalTimestamp(Context context) {
        // 0 when never saved, which reads as the start of the epoch.
        return prefs(context).getLong(KEY_HTTP_RETRY_TS, 0);
    }

    public static void saveDefaultHttpRetryIntervalTimestamp(Context context) {
        // Stores the wall-clock time of the call, in epoch milliseconds.
        prefs(context).edit().putLong(KEY_HTTP_RETRY_TS, System.currentTimeMillis()).commit();
    }
}
