/*
 * Banner unit that keeps the activity and container from the latest show and fetches through the
 * base class. When a load succeeds, it moves the adapter's view into that container and then asks
 * the adapter to show. Hide clears the container and detaches the view, so a load that finishes
 * afterwards is reported but not displayed.
 */
package com.ixtenix.ads;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.ixtenix.ads.adapters.BannerAdapter;
import com.ixtenix.ads.adapters.BaseAdapter;
import com.ixtenix.ads.interfaces.O7AdType;
import com.ixtenix.ads.interfaces.O7BannerAd;

/**
 * The banner unit: once the adapter has loaded, its view goes into the container given to show
 * and the adapter shows the banner there. The adapter works on the main thread.
 */
class BannerAdUnit extends AdUnit implements O7BannerAd {

    private Activity activity;
    private ViewGroup container;

    BannerAdUnit() {
        super(O7AdType.BANNER);
    }

    @Override
    public void show(final Activity activity, final ViewGroup container) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                BannerAdUnit.this.activity = activity;
                BannerAdUnit.this.container = container;
                fetchAdapter(activity);
            }
        });
    }

    @Override
    public void hide() {
        // There is nothing to hide before the first show, because only show sets the activity.
        if (activity == null) return;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                container = null;
                if (adapter != null) detach(((BannerAdapter<?>) adapter).getView());
            }
        });
    }

    @Override
    public void onAdLoadSuccess(BaseAdapter<?> adapter) {
        super.onAdLoadSuccess(adapter);
        if (container == null) return;
        View view = ((BannerAdapter<?>) adapter).getView();
        // If the view already sits in this container, it is left there. Otherwise it is first
        // removed from any old parent, because a view can have only one parent.
        if (view.getParent() != container) {
            detach(view);
            container.addView(view);
        }
        adapter.show(activity);
    }

    private static void detach(View view) {
        if (view != null && view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }
}
