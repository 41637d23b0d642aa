/*
 * Debug-level wrapper over Android's log that formats messages with MessageFormat, with or without
 * a throwable.
 */
package com.cybeto.sdk.common.util;

import android.util.Log;

import java.text.MessageFormat;

/**
 * Debug log with {0}-style messages; a message without arguments is logged as it is.
 */
public class Logger {

    public static void debug(String tag, String message, Object... args) {
        Log.d(tag, format(message, args));
    }

    public static void debug(String tag, Throwable t, String message, Object... args) {
        Log.d(tag, format(message, args), t);
    }

    private static String format(String message, Object... args) {
        // Without arguments MessageFormat is skipped, so braces and apostrophes in plain messages
        // stay as written.
        if (args == null || args.length == 0) {
            return message;
        }
        try {
            return MessageFormat.format(message, args);
        } catch (IllegalArgumentException e) {
            // A malformed pattern logs the raw message instead of throwing from a log call.
            return message;
        }
    }
}
