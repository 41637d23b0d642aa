/*
 * Static helpers used around backend calls; the one piece of state is the carrier name, which
 * getIMSI caches for getCarrier. Backend selection reads a preferences file in multi-process mode,
 * while the device, locale, network, telephony and codec helpers query Android system services,
 * build constants or the file system. Several helpers turn a failure into null or false instead of
 * throwing, while the digest helper rethrows as an unchecked exception.
 */
package com.cybeto.sdk.common.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import java.io.File;
import java.security.MessageDigest;
import java.util.Locale;

/**
 * Static helpers of the backend calls: backend settings, device and network facts, hashing.
 */
public class Utils {

    /**
     * The same preferences file that SharedPreferencesHelper uses.
     */
    private static final String PREFS = "Bee7CommConf";

    /** Carrier name read along with the IMSI by getIMSI. */
    private static String carrier;

    public enum EncodingAlgorithm {
        /**
         * The argument is the algorithm name that MessageDigest.getInstance expects.
         */
        SHA1("SHA-1");

        private final String name;

        EncodingAlgorithm(String name) {
            this.name = name;
        }
    }

    /**
     * The backend URL stored under Bee7_BackendUrl_index when set, else devUrl on the dev backend,
     * else prodUrl.
     */
    public static String getBackendUrl(Context context, String devUrl, String prodUrl, int index) {
        // Each index has its own override key: index 2 reads Bee7_BackendUrl_2.
        String url = context.getSharedPreferences(PREFS, getMultiProcessPrefMode()).getString("Bee7_BackendUrl_" + index, null);
        // A blank or whitespace-only override counts as unset and falls through to the dev or prod
        // choice.
        if (hasText(url)) {
            return url;
        }
        return isDevBackendEnabled(context) ? devUrl : prodUrl;
    }

    public static boolean isDevBackendEnabled(Context context) {
        return context.getSharedPreferences(PREFS, getMultiProcessPrefMode()).getBoolean("Bee7_DevBackend", false);
    }

    @SuppressWarnings("deprecation")
    public static int getMultiProcessPrefMode() {
        // Deprecated by Android but still honored, so values written by one process reach the
        // others.
        return Context.MODE_MULTI_PROCESS;
    }

    public static boolean hasText(String text) {
        // Whitespace-only text counts as empty: "  " gives false.
        return text != null && text.trim().length() > 0;
    }

    public static boolean isZhCn() {
        Locale locale = Locale.getDefault();
        // Both parts must match: zh with country TW gives false.
        return "zh".equals(locale.getLanguage()) && "CN".equals(locale.getCountry());
    }

    public static String getPlatform() {
        return "Android";
    }

    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /** Lower-case hex digest of the UTF-8 text. */
    public static String encodeWithAlgorithm(EncodingAlgorithm algorithm, String text) {
        try {
            // SHA-1 gives a 20-byte digest, hence 40 hex characters.
            byte[] digest = MessageDigest.getInstance(algorithm.name).digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                // Masking with 0xff keeps a negative byte from widening to a negative int: byte -1
                // becomes 255 and prints as "ff", and byte 10 is padded to "0a".
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            // Wrapped as unchecked so callers need no checked-exception handling.
            throw new RuntimeException(e);
        }
    }

    public static String getLanguageCode() {
        return Locale.getDefault().getLanguage();
    }

    @SuppressWarnings("deprecation")
    private static NetworkInfo getActiveNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Null when the connectivity service is missing, so callers treat that as offline.
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static boolean isOnline(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        return info != null && info.isConnected();
    }

    /**
     * 0 offline, 1 mobile, 2 wifi.
     */
    @SuppressWarnings("deprecation")
    public static int networkState(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        if (info == null || !info.isConnected()) {
            return 0;
        }
        // Any connected network other than Wi-Fi reports 1, so a wired connection also gives 1.
        return info.getType() == ConnectivityManager.TYPE_WIFI ? 2 : 1;
    }

    public static boolean isRooted() {
        for (String dir : new String[]{"/system/bin/", "/system/xbin/", "/sbin/", "/system/sd/xbin/"}) {
            // Only the existence of an su binary in these four directories is checked.
            if (new File(dir + "su").exists()) {
                return true;
            }
        }
        return false;
    }

    /** The subscriber id, or null when it can't be read; also reads the carrier name. */
    public static String getIMSI(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // The carrier is read before the subscriber id, so it stays cached even when reading
            // the id throws, for example for lack of permission.
            carrier = tm.getNetworkOperatorName();
            return tm.getSubscriberId();
        } catch (Exception e) {
            return null;
        }
    }

    public static String getCarrier() {
        // Null until getIMSI has run.
        return carrier;
    }

    /** The mobile network type, or null when it can't be read. */
    public static String getMPT(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // Needs phone-state permission and a newer platform; any exception makes the method
            // return null.
            int type = tm.getDataNetworkType();
            // A known type comes back as its numeric constant written as a decimal string.
            return type == TelephonyManager.NETWORK_TYPE_UNKNOWN ? null : String.valueOf(type);
        } catch (Exception e) {
            return null;
        }
    }

    public static String getManufacturer() {
        return Build.MANUFACTURER;
    }

    private static DisplayMetrics getDisplayMetrics(Context context) {
        return context.getResources().getDisplayMetrics();
    }

    public static int getDeviceDPI(Context context) {
        return getDisplayMetrics(context).densityDpi;
    }

    public static int getDeviceDisplayH(Context context) {
        // Pixels in the current orientation, so height and width swap on rotation.
        return getDisplayMetrics(context).heightPixels;
    }

    public static int getDeviceDisplayW(Context context) {
        return getDisplayMetrics(context).widthPixels;
    }

    /** True when the installed app was updated after its first install. */
    public static boolean isAppUpgraded(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // A fresh install has equal times, so it reports false; a missing package also gives
            // false.
            return info.lastUpdateTime > info.firstInstallTime;
        } catch (Exception e) {
            return false;
        }
    }

    /** True when the device has an H.264 video decoder. */
    public static boolean isHardwareVideoCapable() {
        for (MediaCodecInfo info : new MediaCodecList(MediaCodecList.REGULAR_CODECS).getCodecInfos()) {
            // Encoders are skipped; the search ends at the first decoder whose types include
            // video/avc in any letter case.
            if (!info.isEncoder()) {
                for (String type : info.getSupportedTypes()) {
                    if (type.equalsIgnoreCase("video/avc")) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
}
