/*
 * Stand-in for the channel's ad SDK (com.duoku.alone.ssp.DuoKuAdSDK). It serves no ads: a banner
 * is a plain placeholder view put into the given container, a block (interstitial) is a plain
 * placeholder dialog; each answers onSuccess(seatId), and closing the dialog answers onClick(1).
 */
package com.duoku.alone.ssp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.duoku.alone.ssp.entity.ViewEntity;
import com.duoku.alone.ssp.listener.ViewClickListener;

/**
 * A single instance holds at most one placeholder banner and one dialog. Showing a banner again in
 * the same container reuses it, and a new block replaces the old one. onDestoryBlock closes a
 * dialog without the onClick(1) that closing it by hand gives, since it drops the dismiss listener
 * first.
 */
public class DuoKuAdSDK {

    private static final DuoKuAdSDK INSTANCE = new DuoKuAdSDK();

    private Application application;
    private boolean online;
    private boolean debug;
    private TextView banner;
    private AlertDialog block;

    public static DuoKuAdSDK getInstance() {
        return INSTANCE;
    }

    public void initApplication(Application application) {
        this.application = application;
    }

    public void setOnline(boolean online, Context context) {
        this.online = online;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public void showBannerView(Activity activity, ViewEntity entity, ViewGroup container, ViewClickListener listener) {
        if (banner == null || banner.getParent() != container) {
            removeBanner();
            banner = new TextView(activity);
            banner.setText("AD " + entity.getSeatId());
            banner.setGravity(Gravity.CENTER);
            banner.setTextColor(Color.WHITE);
            banner.setBackgroundColor(Color.rgb(0, 90, 160));
            container.addView(banner, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        listener.onSuccess(String.valueOf(entity.getSeatId()));
    }

    public void hideBannerView(Activity activity, ViewGroup container) {
        removeBanner();
    }

    public void onDestoryBanner() {
        removeBanner();
    }

    public void showBlockView(Activity activity, ViewEntity entity, final ViewClickListener listener) {
        onDestoryBlock();
        block = new AlertDialog.Builder(activity)
                .setMessage("AD " + entity.getSeatId())
                .setPositiveButton("Close", null)
                .create();
        block.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                block = null;
                listener.onClick(1);
            }
        });
        block.show();
        listener.onSuccess(String.valueOf(entity.getSeatId()));
    }

    public void onDestoryBlock() {
        if (block != null) {
            AlertDialog shown = block;
            block = null;
            shown.setOnDismissListener(null);
            shown.dismiss();
        }
    }

    private void removeBanner() {
        if (banner != null && banner.getParent() != null) {
            ((ViewGroup) banner.getParent()).removeView(banner);
        }
        banner = null;
    }
}
