/*
 * Drives the game wall notification banner from show and hide calls. Each show raises a counter
 * and each hide lowers it, then a main-thread task posted half a second later turns the banner on
 * while the counter is positive and off otherwise. The native ad methods do nothing, report no
 * valid ad and never claim a successful show.
 */
package com.ixtenix.gamewall.publisher;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.cybeto.gamewall.interfaces.ViewContainerClient;
import com.ixtenix.funnetworks.util.Logger;

import java.util.Map;

public abstract class GWManager extends GameWallPublisherManagerV3 implements ViewContainerClient {

    /**
     * Net count of enable minus disable calls, read later by the delayed main-thread task; it goes
     * below zero if hides outnumber shows.
     */
    private volatile int nGWBannerOK;

    private Handler uiHandler = new Handler(Looper.getMainLooper());
    private int reentered;

    public GWManager(Activity activity, ViewGroup placeholderViewGroup) {
        super(activity, placeholderViewGroup);
    }

    @Override
    protected void showInternal() {
        super.showInternal();
        enableGWBanner();
    }

    @Override
    protected void hideInternal() {
        // Re-entry guard: if super.hideInternal() calls back into hideInternal, the nested call
        // does nothing, so the counter drops once per outer hide.
        if (reentered == 0) {
            reentered++;
            try {
                super.hideInternal();
                disableGWBanner();
            } finally {
                reentered--;
            }
        }
    }

    @Override
    public void startLoadingNativeAd() {
    }

    @Override
    public boolean isNativeAdValid() {
        return false;
    }

    @Override
    public boolean showNativeAdInViews(Map<String, View> views, Map<String, Object> extras) {
        return false;
    }

    @Override
    public void closeNativeAd() {
    }

    public void enableGWBanner() {
        nGWBannerOK++;
        toggleGWBannerMaybe();
    }

    public void disableGWBanner() {
        nGWBannerOK--;
        toggleGWBannerMaybe();
    }

    private void toggleGWBannerMaybe() {
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The counter is read when the task runs, not when it was posted, so an enable
                // followed by a disable within 500 ms leaves 0 and both tasks hide the banner.
                if (getGameWall() != null) {
                    if (nGWBannerOK > 0) {
                        getGameWall().toggleNotificationShowing(true);
                        Logger.debug("==1420==", "showGWBanner");
                    } else {
                        getGameWall().toggleNotificationShowing(false);
                        Logger.debug("==1420==", "hideGWBanner");
                    }
                }

            }
        }, 500);


    }
}
