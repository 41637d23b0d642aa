package com.ixtenix.ads.interfaces;

import com.ixtenix.ads.adapters.BaseAdapter;

/**
 * What the callbacks are told about the ad: its type and the adapter that serves it.
 */
public interface O7AdInfo {

    O7AdType getAdType();

    BaseAdapter<?> getAdapter();
}
