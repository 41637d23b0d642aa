/*
 * Registers a channel's ad adapter classes with the ad library under one grid name, for whichever
 * of banner, interstitial and rewarded ads are switched on. setAdType must come before
 * register(Application), because the flags start false and register skips any type whose flag is
 * off.
 */
package com.ixtenix.talkingfriends.ad;

import android.app.Application;

import com.ixtenix.ads.O7Ads;
import com.ixtenix.ads.adapters.BannerAdapter;
import com.ixtenix.ads.adapters.BaseAdapter;
import com.ixtenix.ads.adapters.FullpageAdapter;
import com.ixtenix.ads.interfaces.O7AdType;
import com.ixtenix.funnetworks.util.Log;

/**
 * A channel's ad provider: its adapters for banners, interstitials and rewarded videos, read from
 * the grid under one grid name. Made as a CommonAdManager, so it sets the library version and build.
 */
public abstract class BaseProvider extends CommonAdManager {

    private final String TAG = "LIBADS_" + getClass().getName();
    private final String gridName;
    private final Class<? extends BannerAdapter> bannerAdapter;
    private final Class<? extends FullpageAdapter> interstitialAdapter;
    private final Class<? extends FullpageAdapter> rewardedAdapter;
    private boolean banner;
    private boolean interstitial;
    private boolean rewarded;

    protected BaseProvider(String gridName, Class<? extends BannerAdapter> bannerAdapter,
                           Class<? extends FullpageAdapter> interstitialAdapter, Class<? extends FullpageAdapter> rewardedAdapter) {
        // The parent's arguments are fixed here rather than taken from the subclass.
        super(null, 0, 0);
        this.gridName = gridName;
        this.bannerAdapter = bannerAdapter;
        this.interstitialAdapter = interstitialAdapter;
        this.rewardedAdapter = rewardedAdapter;
    }

    /**
     * Chooses the types that register() registers.
     */
    public void setAdType(boolean banner, boolean interstitial, boolean rewarded) {
        this.banner = banner;
        this.interstitial = interstitial;
        this.rewarded = rewarded;
    }

    public void register(Application app) {
        // The application is used only in this log line.
        Log.d(TAG, "Register ad adapters for " + app.getPackageName());
        register(banner, O7AdType.BANNER, bannerAdapter);
        register(interstitial, O7AdType.INTERSTITIAL, interstitialAdapter);
        register(rewarded, O7AdType.REWARDED, rewardedAdapter);
    }

    private void register(boolean enabled, O7AdType type, Class<? extends BaseAdapter> adapterClass) {
        if (enabled) {
            // Every type uses the same gridName; BaiduAdProvider, for one, registers its
            // interstitial adapter class for both interstitial and rewarded.
            O7Ads.registerAdapter(type, gridName, adapterClass);
        }
    }
}
