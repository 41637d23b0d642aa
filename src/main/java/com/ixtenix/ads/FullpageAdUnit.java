/*
 * Full-page unit that tracks a loaded flag. A load success sets the flag, while a load failure or
 * any show clears it, and show runs the adapter only when the flag is set. Fetch and show move to
 * the main thread. When the ad shows, the soft callback is asked to pause the game; on close it is
 * asked to resume before the regular callback hears of the close.
 */
package com.ixtenix.ads;

import android.app.Activity;

import com.ixtenix.ads.adapters.BaseAdapter;
import com.ixtenix.ads.interfaces.O7AdType;
import com.ixtenix.ads.interfaces.O7FullpageAd;
import com.ixtenix.ads.interfaces.O7LoadStatus;
import com.ixtenix.ads.interfaces.O7SoftCallbacks;

/**
 * An interstitial or rewarded unit. The adapter works on the main thread; the game is soft paused
 * while the ad shows.
 */
class FullpageAdUnit extends AdUnit implements O7FullpageAd {

    private volatile O7SoftCallbacks softCallback;
    /**
     * Volatile because isLoaded can be read from any thread while the main thread changes the
     * flag.
     */
    private volatile boolean loaded;

    FullpageAdUnit(O7AdType adType) {
        super(adType);
    }

    @Override
    public void setSoftCallback(O7SoftCallbacks softCallback) {
        this.softCallback = softCallback;
    }

    @Override
    public void fetch(final Activity activity) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                fetchAdapter(activity);
            }
        });
    }

    /**
     * A loaded ad is shown once; without one the show fails.
     */
    @Override
    public void show(final Activity activity) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!loaded) {
                    onAdShowFail();
                    return;
                }
                // Cleared before showing so the same ad cannot be shown twice; a new fetch must
                // load one again.
                loaded = false;
                adapter.show(activity);
            }
        });
    }

    @Override
    public boolean isLoaded() {
        return loaded;
    }

    @Override
    public void onAdLoadSuccess(BaseAdapter<?> adapter) {
        // Set before the callback runs, so isLoaded already returns true inside onAdLoadSuccess.
        loaded = true;
        super.onAdLoadSuccess(adapter);
    }

    @Override
    public void onAdLoadFailed(O7LoadStatus status) {
        loaded = false;
        super.onAdLoadFailed(status);
    }

    @Override
    public void onAdShowSuccess(BaseAdapter<?> adapter) {
        super.onAdShowSuccess(adapter);
        O7SoftCallbacks softCallback = this.softCallback;
        if (softCallback != null) softCallback.softPause(adapter);
    }

    @Override
    public void onAdClosed(BaseAdapter<?> adapter, boolean reward) {
        O7SoftCallbacks softCallback = this.softCallback;
        // Resume comes first, so the game is running again by the time the callback hears of the
        // close.
        if (softCallback != null) softCallback.softResume(adapter);
        super.onAdClosed(adapter, reward);
    }
}
