/*
 * Plugs the Duoku SDK banner into the BannerAdapter flow. setup stores the activity, builds the
 * SDK view description and adds a 50 dp frame to the top of the activity's content view. fetch
 * reports success at once, and show asks the SDK to load and display into that frame. The
 * activity, view description, frames and showing flag are static, so every instance and ShowBanner
 * share the ones from the latest setup. SDK callbacks map onto the adapter's show, failure and
 * click events, and event -6 destroys the SDK banner and drops the stored activity.
 */
package com.ixtenix.talkingfriends.ad.adapter;

import android.app.Activity;
import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.duoku.alone.ssp.DuoKuAdSDK;
import com.duoku.alone.ssp.entity.ViewEntity;
import com.duoku.alone.ssp.listener.ViewClickListener;
import com.ixtenix.ads.adapters.BannerAdapter;
import com.ixtenix.ads.adapters.BaseAdapter;
import com.ixtenix.ads.interfaces.O7AdType;
import com.ixtenix.ads.interfaces.O7LoadStatus;
import com.ixtenix.funnetworks.util.Log;
import com.ixtenix.funnetworks.util.NonObfuscatable;
import com.ixtenix.talkingfriends.event.EventBus;
import com.ixtenix.talkingfriends.event.EventListener;

public class DuokuBannerAdapter extends
        BannerAdapter<DuokuBannerAdapter.GridParams> implements ViewClickListener, EventListener {
    private final String TAG = "LIBADS_" + DuokuBannerAdapter.class.getName();
    private Context context;
    /**
     * Cleared on event -6; ShowBanner and close clicks go through it.
     */
    private static Activity activity;
    private static ViewEntity viewEntity;
    private static FrameLayout bannerView;
    private static FrameLayout bannerContainer;
    private EventBus eventBus;
    /**
     * Blocks a second showBannerView call from show(). Only hideBanner, ShowBanner and a failed show
     * change it.
     */
    private static boolean isAdShowing = false;
    public DuokuBannerAdapter(Context context, String ovName, O7AdType type) {
        super(context, ovName, type);
        this.context = context;
        // Register the listener
        eventBus = EventBus.getInstance();
        // Each instance registers, including those built by ShowBanner.
        eventBus.addListener(-6, this);
        Log.d(TAG, "constructed Duoku Banner adapter, gridName: " + ovName);

    }

    @Override
    public void onEvent(int eventId, final Object eventData) {

        switch (eventId) {
            case -6:
                // Nulling the activity makes later ShowBanner calls do nothing until setup runs
                // again.
                DuoKuAdSDK.getInstance().onDestoryBanner();
                activity = null;
                Log.i(TAG, " Duoku Banner destory");
                break;
            default:
                break;
        }
    }

    @Override
    public View getView() {
        // Null until some instance has run setup.
        return bannerView;
    }

    @Override
    public void setup(Activity activity) {
        super.setup(activity);

        // Stored before setUpBanner so that the static helpers can reach it.
        DuokuBannerAdapter.activity = activity;

        DuokuInit.initDuoku(activity);

        setUpBanner(activity);

        Log.d(TAG, "Setup Duoku Banner AD adapter " + getBannerId());
    }

    @Override
    public void fetch(Activity activity) {
        Log.d(TAG, "Start fetch Duoku Banner");
        // No request is made here; the SDK loads the banner only during show, so load success is
        // reported at once.
        super.onAdLoadSuccess();

    }

    @Override
    public void show(final Activity activity) {
        Log.d(TAG, "Let's show Duoku Banner, maybe you need wait a moment, since banner actually just start load in duoku SDK");

        if(isAdShowing){
            Log.v(TAG, "Ad is showing, wait for callback");
        } else {
            // This instance is the SDK callback target, so onSuccess, onFailed and onClick arrive
            // here.
            DuoKuAdSDK.getInstance().showBannerView(activity, viewEntity, bannerView, this);
            isAdShowing = true;
        }
    }

    @Override
    public String getPlacementId() {
        return getGridParams().appId;
    }

    public int getBannerId() {
        int bannerId = 0;
        try {
            // Null or non-numeric IDs throw NumberFormatException and yield 0, for example "123"
            // gives 123 and "abc" gives 0.
            bannerId = Integer.valueOf(getGridParams().bannerId);
        } catch (NumberFormatException e) {
            Log.e(TAG, "Duoku Banner ID is not right, Check backend, throw a Exception: " + e);
        }

        return bannerId;
    }

    @Override
    protected GridParams newGridParams() {
        return new GridParams();
    }
    /**
     * Filled from the grid config; appId serves as the placement ID, while getParams reports only
     * bannerId.
     */
    public static class GridParams extends BaseAdapter.GridParams implements
            NonObfuscatable {

        public String appId;
        public String bannerId;

        @Override
        protected String getParams() {

            return "bannerId=" + bannerId;
        }

    }
    @Override
    public void onSuccess(String bid) {
        Log.d(TAG, "Duoku Banner onAdShow, AD banner id: " + bid);
        super.onAdShowSuccess();

    }

    @Override
    public void onFailed(int ErrorCode) {
        Log.w(TAG, "Duoku Banner onAd show Failed:code=" + ErrorCode);
        // Resetting the flag lets the next show call ask the SDK again.
        isAdShowing = false;
        super.onAdLoadFailed(O7LoadStatus.OTHER);

    }

    @Override
    public void onClick(int type) {
        // 1: close, 2: click
        if(type == 1){
            // Close hides the banner through the stored activity and lowers the showing flag.
            hideBanner(activity);
        }else if(type == 2){
            Log.d(TAG, "Duoku Banner onAdClick");
            super.onAdClicked();

        }
    }


    private void setUpBanner(Activity activity) {

        viewEntity = new ViewEntity();
        viewEntity.setType(0);
        viewEntity.setPostion(2);
        viewEntity.setDirection(2);
        // The seat ID comes from the grid params and is 0 when unparsable.
        viewEntity.setSeatId(getBannerId());

        // Each setup adds a new frame to the content view, and the static fields point at the
        // newest one.
        bannerContainer = (FrameLayout)activity.getWindow().getDecorView().findViewById(android.R.id.content);

        bannerView = new FrameLayout(activity);
        // Full width, 50 dp tall, pinned to the top.
        FrameLayout.LayoutParams bannerParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                toPixels(50, activity));
        bannerParams.gravity = Gravity.TOP;

        bannerView.setLayoutParams(bannerParams);
        bannerContainer.addView(bannerView);
    }

    private static void hideBanner(Activity activity) {
        DuoKuAdSDK.getInstance().hideBannerView(activity, bannerView);
        // Lets the next show call reach the SDK again.
        isAdShowing = false;

        android.util.Log.d("BannerDebug","hide Banner, Duoku Banner AD closed");
    }

    /**
     * Does nothing until setup() has stored an activity, or after event -6. In the show branch it ignores
     * isAdShowing, and each call constructs a new adapter that registers itself for event -6.
     */
    public static void ShowBanner(final boolean isShow) {
        android.util.Log.d("BannerDebug","----------DuoKuBanner---"+isShow);
        if( activity != null ) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (isShow) {
                        // The new adapter is passed as callback target, so SDK callbacks reach it
                        // rather than the instance that ran setup.
                        DuoKuAdSDK.getInstance().showBannerView(activity, viewEntity, bannerView, new DuokuBannerAdapter(activity, "duoku", O7AdType.BANNER));
                        isAdShowing = true;
                    } else {
                        hideBanner(activity);

                    }
                }
            });
        }
    }

    public int toPixels(int dp, Activity activity) {
        // Converts dp using the display density and truncates, for example 50 dp at density 1.5
        // gives 75 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dp, activity.getResources().getDisplayMetrics());
    }
}
