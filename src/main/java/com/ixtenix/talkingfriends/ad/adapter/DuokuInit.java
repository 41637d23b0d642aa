/*
 * Holds a static init flag for the Duoku SDK; initDuoku logs whether AppConfig.RC marks a release
 * build and returns the flag without changing it.
 */
package com.ixtenix.talkingfriends.ad.adapter;

import android.app.Activity;

import com.ixtenix.funnetworks.AppConfig;
import com.ixtenix.funnetworks.util.Log;

public class DuokuInit {

    private static String TAG = "LIBADS_" + DuokuInit.class.getName();

    public static boolean isInited = false;

    public static boolean initDuoku(Activity activity){
        boolean isRelease = AppConfig.RC;
        Log.i(TAG, "Duoku Init start inited Duoku SDK is Release build ? " + isRelease);
        return isInited;
    }
}
