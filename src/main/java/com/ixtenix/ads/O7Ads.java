/*
 * Static registry and entry point for ads. Providers register an adapter class and a grid name for
 * each ad type, and the three ad units are created once and handed out through getters. The units
 * call newAdapter, which builds an adapter by reflection. Registering again for a type replaces
 * the earlier class and grid name, and both methods that touch the maps are synchronized on the
 * class.
 */
package com.ixtenix.ads;

import android.content.Context;

import com.ixtenix.ads.adapters.BaseAdapter;
import com.ixtenix.ads.interfaces.O7AdType;
import com.ixtenix.ads.interfaces.O7BannerAd;
import com.ixtenix.ads.interfaces.O7FullpageAd;
import com.ixtenix.funnetworks.util.Logger;

import java.util.EnumMap;
import java.util.Map;

/**
 * Keeps, per ad type, the adapter class that a provider registered (with its grid name) and one
 * ad unit.
 */
public class O7Ads {

    private static final String TAG = O7Ads.class.getSimpleName();

    private static final Map<O7AdType, Class<? extends BaseAdapter>> adapterClasses = new EnumMap<>(O7AdType.class);
    private static final Map<O7AdType, String> gridNames = new EnumMap<>(O7AdType.class);

    private static final BannerAdUnit banners = new BannerAdUnit();
    private static final FullpageAdUnit interstitials = new FullpageAdUnit(O7AdType.INTERSTITIAL);
    private static final FullpageAdUnit rewardedVideos = new FullpageAdUnit(O7AdType.REWARDED);

    public static synchronized void registerAdapter(O7AdType type, String gridName, Class<? extends BaseAdapter> adapterClass) {
        Logger.debug(TAG, "Registered " + adapterClass.getSimpleName() + " (" + gridName + ") for " + type);
        adapterClasses.put(type, adapterClass);
        gridNames.put(type, gridName);
    }

    public static O7BannerAd getBanners() {
        return banners;
    }

    public static O7FullpageAd getInterstitials() {
        return interstitials;
    }

    public static O7FullpageAd getRewardedVideos() {
        return rewardedVideos;
    }

    /**
     * @return a new adapter of the class registered for the type, or null when there is none
     */
    static synchronized BaseAdapter<?> newAdapter(Context context, O7AdType type) {
        Class<? extends BaseAdapter> adapterClass = adapterClasses.get(type);
        if (adapterClass == null) {
            Logger.debug(TAG, "No adapter registered for " + type);
            return null;
        }
        try {
            // The adapter class needs a public constructor taking Context, String and O7AdType, in
            // that order. Any reflection failure, including an exception thrown inside that
            // constructor, is logged and yields null, which fetchAdapter reports as a load
            // failure.
            return adapterClass.getConstructor(Context.class, String.class, O7AdType.class)
                    .newInstance(context, gridNames.get(type), type);
        } catch (Exception e) {
            Logger.error(TAG, "Cannot make " + adapterClass.getSimpleName() + ": " + e);
            return null;
        }
    }
}
