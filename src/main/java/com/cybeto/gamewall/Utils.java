/*
 * Reports whether the current resources configuration is in portrait orientation; square or
 * undefined orientations count as not portrait.
 */
package com.cybeto.gamewall;

import android.content.Context;
import android.content.res.Configuration;

public class Utils {

    public static boolean isPortrate(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }
}
