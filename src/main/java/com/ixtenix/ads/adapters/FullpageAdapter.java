/*
 * Adds no behavior to the base adapter; its constructor only passes the context, grid name and ad
 * type up.
 */
package com.ixtenix.ads.adapters;

import android.content.Context;

import com.ixtenix.ads.interfaces.O7AdType;

/**
 * An interstitial or rewarded adapter.
 */
public abstract class FullpageAdapter<G extends BaseAdapter.GridParams> extends BaseAdapter<G> {

    public FullpageAdapter(Context context, String gridName, O7AdType adType) {
        super(context, gridName, adType);
    }
}
