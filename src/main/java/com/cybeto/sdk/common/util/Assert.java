package com.cybeto.sdk.common.util;

public class Assert {

    /** Throws IllegalArgumentException with the message when the text is null or blank. */
    public static void hasText(String text, String message) {
        if (!Utils.hasText(text)) {
            throw new IllegalArgumentException(message);
        }
    }
}
