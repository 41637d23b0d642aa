/*
 * Keeps one static on/off switch, which Log also reads; debug and error write to android.util.Log
 * only while it is on.
 */
package com.ixtenix.funnetworks.util;

/**
 * Debug and error logging over android.util.Log. Silent until enabled (O7SDK.setEnableLogs).
 */
public class Logger {

    /**
     * Starts false, so nothing is logged until setEnabled(true).
     */
    private static boolean enabled;

    public static void setEnabled(boolean enabled) {
        Logger.enabled = enabled;
    }

    public static boolean isEnabled() {
        return enabled;
    }

    public static void debug(String tag, String message) {
        if (enabled) {
            android.util.Log.d(tag, message);
        }
    }

    public static void error(String tag, String message) {
        if (enabled) {
            android.util.Log.e(tag, message);
        }
    }
}
