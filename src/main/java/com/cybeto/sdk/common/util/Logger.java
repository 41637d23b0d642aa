package com.cybeto.sdk.common.util;

import android.util.Log;

import java.text.MessageFormat;

/**
 * Debug logging with {0}-style placeholders filled from the arguments.
 */
public class Logger {

    public static void debug(String tag, String message, Object... args) {
        Log.d(tag, format(message, args));
    }

    public static void debug(String tag, Throwable t, String message, Object... args) {
        Log.d(tag, format(message, args), t);
    }

    private static String format(String message, Object... args) {
        // Without arguments the message is kept as it is, quotes included.
        return args.length == 0 ? message : MessageFormat.format(message, args);
    }
}
