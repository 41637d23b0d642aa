package com.ixtenix.ads.adapters;

import android.content.Context;
import android.view.View;

import com.ixtenix.ads.interfaces.O7AdType;

/**
 * A banner adapter: the banner unit puts its view into the container it was given.
 */
public abstract class BannerAdapter<G extends BaseAdapter.GridParams> extends BaseAdapter<G> {

    public BannerAdapter(Context context, String gridName, O7AdType adType) {
        super(context, gridName, adType);
    }

    public abstract View getView();
}
