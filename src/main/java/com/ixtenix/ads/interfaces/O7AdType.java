package com.ixtenix.ads.interfaces;

/**
 * The kinds of ad unit: O7Ads keeps one unit and the registered adapter class per type.
 */
public enum O7AdType {
    BANNER,
    INTERSTITIAL,
    REWARDED
}
