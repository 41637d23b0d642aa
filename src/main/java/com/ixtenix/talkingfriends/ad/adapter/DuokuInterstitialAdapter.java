/*
 * Plugs the Duoku SDK full-screen block ad into the FullpageAdapter flow. setup builds an SDK view
 * description of type 1 with the seat ID from the grid params. fetch reports success at once, and
 * each show call asks the SDK to load and display the ad, with this adapter receiving the
 * callbacks. Success, failure, close and click callbacks become the matching adapter events, and
 * event -6 destroys the SDK block view.
 */
package com.ixtenix.talkingfriends.ad.adapter;

import android.app.Activity;
import android.content.Context;

import com.duoku.alone.ssp.DuoKuAdSDK;
import com.duoku.alone.ssp.entity.ViewEntity;
import com.duoku.alone.ssp.listener.ViewClickListener;
import com.ixtenix.ads.adapters.BaseAdapter;
import com.ixtenix.ads.adapters.FullpageAdapter;
import com.ixtenix.ads.interfaces.O7AdType;
import com.ixtenix.ads.interfaces.O7LoadStatus;
import com.ixtenix.funnetworks.util.Log;
import com.ixtenix.funnetworks.util.NonObfuscatable;
import com.ixtenix.talkingfriends.event.EventBus;
import com.ixtenix.talkingfriends.event.EventListener;

public class DuokuInterstitialAdapter extends
        FullpageAdapter<DuokuInterstitialAdapter.GridParams> implements ViewClickListener, EventListener {

    private final String TAG = "LIBADS_" + DuokuInterstitialAdapter.class.getName();
    private Context context;
    private ViewEntity viewEntity;
    private EventBus eventBus;
    private Activity activity;

    public DuokuInterstitialAdapter(Context context, String gridName, O7AdType type) {
        super(context, gridName, type);
        this.context = context;
        // Register the listener
        eventBus = EventBus.getInstance();
        // Registered once per instance, so every constructed adapter reacts to -6.
        eventBus.addListener(-6, this);
        Log.d(TAG, "construct Duoku Interstitial AD adapter");
    }

    @Override
    public void onEvent(int eventId, Object eventData) {
        switch (eventId) {
            case -6:
                DuoKuAdSDK.getInstance().onDestoryBlock();
                Log.i(TAG, "Duoku interstitial ad on destory");
                break;
            default:
                break;
        }
    }

    @Override
    public void setup(Activity activity) {
        super.setup(activity);

        DuokuInit.initDuoku(activity);

        setupInterstitial();


        Log.d(TAG, "Setup Duoku Intertsitial AD provider, " + getInterstitialId());
    }

    @Override
    public void fetch(Activity activity) {
        Log.d(TAG, "Start fetch Duoku Intertstitial");
        // No request is made; the SDK loads during show, so load success is reported at once.
        super.onAdLoadSuccess();
    }

    @Override
    public void show(final Activity activity) {
        Log.d(TAG, "Let's show Duoku Interstitial," +
                "maybe you need wait a moment, since interstitial actually just start load in duoku SDK");
        // Unlike the banner, each call goes straight to the SDK with this adapter as callback
        // target.
        DuoKuAdSDK.getInstance().showBlockView(activity, viewEntity, this);
    }

    @Override
    public String getPlacementId() {
        return getGridParams().appId;
    }

    public int getInterstitialId() {
        int interstitialId = 0;
        try {
            // Null or non-numeric IDs log an error and yield 0.
            interstitialId = Integer.valueOf(getGridParams().interstitialId);
        } catch (NumberFormatException e) {
            Log.e(TAG, "Duoku Interstitial ID is not right, Check backend, throw a Exception: " + e);
        }

        return interstitialId;
    }

    @Override
    protected GridParams newGridParams() {
        return new GridParams();
    }
    /**
     * appId serves as the placement ID; getParams reports only interstitialId.
     */
    public static class GridParams extends BaseAdapter.GridParams implements
            NonObfuscatable {

        public String appId;
        public String interstitialId;

        @Override
        protected String getParams() {
            return "interstitialId=" + interstitialId;
        }
    }

    private void setupInterstitial() {
        viewEntity = new ViewEntity();
        viewEntity.setType(1); //插屏
        // The seat ID is read once here; an unparsable value gives seat 0.
        viewEntity.setSeatId(getInterstitialId());
    }

    @Override
    public void onSuccess(String bid) {
        Log.d(TAG, "Duoku AD Interstitial Show Success, id: " + bid);
        super.onAdShowSuccess();

    }

    @Override
    public void onFailed(int ErrorCode) {
        Log.w(TAG, "Duoku Interstitial onAd show Failed:code=" + ErrorCode);
        // A failure at show time is reported as a load failure with status OTHER.
        super.onAdLoadFailed(O7LoadStatus.OTHER);

    }

    @Override
    public void onClick(int type) {
        // 1: close, 2: click
        if (type == 1) {
            Log.d(TAG, "Duoku AD Interstitial  Close ");
            // Type 1 ends the ad with onAdClosed(false); types other than 1 and 2 are ignored.
            super.onAdClosed(false);
        } else if(type == 2){
            Log.d(TAG, "Duoku Interstitial onAdClick");
            super.onAdClicked();

        }
    }

}
