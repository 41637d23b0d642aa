package com.ixtenix.ads.interfaces;

/**
 * Told by an ad unit how its ad loads, shows and closes.
 */
public interface O7AdCallbacks {

    void onAdShowSuccess(O7AdInfo info);

    void onAdShowFail(O7AdType adType);

    void onAdLoadSuccess(O7AdInfo info);

    void onAdLoadFail(O7AdType adType);

    /**
     * @param reward whether the user earned the reward
     */
    void onAdClosed(O7AdInfo info, boolean reward);

    void onAdClicked(O7AdInfo info);
}
