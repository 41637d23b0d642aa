/*
 * Shared base of the ad units. It creates the adapter for its type through O7Ads on first use,
 * links that adapter back to itself, and passes each adapter event on to the callback when one is
 * set. Subclasses call fetchAdapter and override the event methods, calling super so the callback
 * still hears of each event.
 */
package com.ixtenix.ads;

import android.app.Activity;

import com.ixtenix.ads.adapters.BaseAdapter;
import com.ixtenix.ads.interfaces.O7AdCallbacks;
import com.ixtenix.ads.interfaces.O7AdType;
import com.ixtenix.ads.interfaces.O7LoadStatus;
import com.ixtenix.funnetworks.util.Logger;

/**
 * The ad unit of one type: it makes the adapter registered for the type, and hears what the
 * adapter reports, telling its callback.
 */
public abstract class AdUnit {

    private static final String TAG = AdUnit.class.getSimpleName();

    protected final O7AdType adType;
    protected BaseAdapter<?> adapter;
    /**
     * Volatile so that a callback set on one thread is seen on the thread where events are
     * delivered.
     */
    private volatile O7AdCallbacks callback;

    AdUnit(O7AdType adType) {
        this.adType = adType;
    }

    public void setCallback(O7AdCallbacks callback) {
        this.callback = callback;
    }

    /**
     * Makes and sets up the registered adapter once, then fetches through it; without one the
     * load fails.
     */
    protected void fetchAdapter(Activity activity) {
        // The adapter is kept once it has been created, so later fetches reuse it and setup runs
        // only once. If creation fails, the field stays null and the next fetch tries again.
        if (adapter == null) {
            adapter = O7Ads.newAdapter(activity, adType);
            if (adapter == null) {
                onAdLoadFailed(O7LoadStatus.OTHER);
                return;
            }
            // The link must be set before setup and fetch; otherwise the adapter's events would
            // find no unit and be dropped.
            adapter.setAdUnit(this);
            adapter.setup(activity);
        }
        adapter.fetch(activity);
    }

    public void onAdLoadSuccess(BaseAdapter<?> adapter) {
        // Reads the volatile field once, so a concurrent setCallback(null) cannot clear it between
        // the check and the call.
        O7AdCallbacks callback = this.callback;
        if (callback != null) callback.onAdLoadSuccess(adapter);
    }

    public void onAdLoadFailed(O7LoadStatus status) {
        Logger.debug(TAG, adType + " ad load failed: " + status);
        O7AdCallbacks callback = this.callback;
        // The status is only logged; the callback learns just the ad type.
        if (callback != null) callback.onAdLoadFail(adType);
    }

    public void onAdShowSuccess(BaseAdapter<?> adapter) {
        O7AdCallbacks callback = this.callback;
        if (callback != null) callback.onAdShowSuccess(adapter);
    }

    protected void onAdShowFail() {
        O7AdCallbacks callback = this.callback;
        if (callback != null) callback.onAdShowFail(adType);
    }

    public void onAdClicked(BaseAdapter<?> adapter) {
        O7AdCallbacks callback = this.callback;
        if (callback != null) callback.onAdClicked(adapter);
    }

    public void onAdClosed(BaseAdapter<?> adapter, boolean reward) {
        O7AdCallbacks callback = this.callback;
        if (callback != null) callback.onAdClosed(adapter, reward);
    }
}
