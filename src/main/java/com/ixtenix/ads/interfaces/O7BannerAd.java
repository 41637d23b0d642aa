package com.ixtenix.ads.interfaces;

import android.app.Activity;
import android.view.ViewGroup;

/**
 * The banner unit: shows the banner adapter's view in the given container and hides it.
 */
public interface O7BannerAd {

    void setCallback(O7AdCallbacks callback);

    void show(Activity activity, ViewGroup container);

    void hide();
}
