package com.ixtenix.ads.interfaces;

import android.app.Activity;

/**
 * An interstitial or rewarded unit: fetches an ad and shows it once it is loaded.
 */
public interface O7FullpageAd {

    void setCallback(O7AdCallbacks callback);

    void setSoftCallback(O7SoftCallbacks softCallback);

    void fetch(Activity activity);

    void show(Activity activity);

    boolean isLoaded();
}
