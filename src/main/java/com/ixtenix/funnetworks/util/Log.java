/*
 * Offers the same five calls as android.util.Log, each forwarding only while Logger.isEnabled() is
 * true. The switch is read on every call, so Logger.setEnabled takes effect at once.
 */
package com.ixtenix.funnetworks.util;

/**
 * android.util.Log, silenced by the Logger switch.
 */
public class Log {

    public static void v(String tag, String message) {
        if (Logger.isEnabled()) {
            android.util.Log.v(tag, message);
        }
    }

    public static void d(String tag, String message) {
        if (Logger.isEnabled()) {
            android.util.Log.d(tag, message);
        }
    }

    public static void i(String tag, String message) {
        if (Logger.isEnabled()) {
            android.util.Log.i(tag, message);
        }
    }

    public static void w(String tag, String message) {
        if (Logger.isEnabled()) {
            android.util.Log.w(tag, message);
        }
    }

    public static void e(String tag, String message) {
        if (Logger.isEnabled()) {
            android.util.Log.e(tag, message);
        }
    }
}
