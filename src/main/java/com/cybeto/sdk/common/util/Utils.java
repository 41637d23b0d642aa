package com.cybeto.sdk.common.util;

import java.util.Locale;

public class Utils {

    public static boolean hasText(String text) {
        return text != null && text.trim().length() > 0;
    }

    public static boolean isZhCn() {
        Locale locale = Locale.getDefault();
        return "zh".equals(locale.getLanguage()) && "CN".equals(locale.getCountry());
    }
}
