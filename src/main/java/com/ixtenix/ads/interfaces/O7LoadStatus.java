package com.ixtenix.ads.interfaces;

/**
 * Why an adapter failed to load an ad.
 */
public enum O7LoadStatus {
    OTHER
}
