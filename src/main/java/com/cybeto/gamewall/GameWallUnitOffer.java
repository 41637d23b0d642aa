/*
 * Base for a game wall cell that shows one app offer. A unit is built either from a layout, with
 * no offer yet, or through the full update, which stores the offer, the click listeners, the video
 * settings, the position values and a rewards counter capped by the daily reward frequency.
 * Subclasses supply the icon, spinner and title views, which the short update, the icon loader and
 * cleanup all touch. The icon loader reads a remote icon on a new thread and posts the bitmap to
 * the main thread, where it is applied only if the unit still shows the same offer.
 */
package com.cybeto.gamewall;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cybeto.gamewall.interfaces.OnOfferClickListener;
import com.cybeto.gamewall.interfaces.OnVideoClickListener;
import com.cybeto.gamewall.views.Bee7ImageView;
import com.cybeto.sdk.common.util.Logger;
import com.cybeto.sdk.common.util.SharedPreferencesRewardsHelper;
import com.cybeto.sdk.publisher.GameWallConfiguration;
import com.cybeto.sdk.publisher.appoffer.AppOffer;
import com.cybeto.sdk.publisher.appoffer.AppOffersModel;

import java.io.InputStream;
import java.net.URL;

/**
 * One unit of the game wall, showing one offer. Subclasses inflate their layout and set icon,
 * spinner and title.
 */
public abstract class GameWallUnitOffer extends LinearLayout {

    private static final String TAG = GameWallUnitOffer.class.getName();

    /**
     * Null means the unit shows nothing (see isEmpty); either update overload replaces it, and the
     * icon loader compares against it to drop stale results.
     */
    protected AppOffer appOffer;
    protected Object appOfferWithResult;
    protected OnOfferClickListener onOfferClickListener;
    protected OnVideoClickListener onVideoClickListener;
    protected AppOffersModel.VideoPrequalType videoPrequaificationlType;
    protected AppOffersModel.VideoButtonPosition videoButtonPosition;
    protected GameWallConfiguration.UnitType unitType;
    /**
     * Position values stored as given by the full update; this class itself does not read them.
     */
    protected int index;
    protected int indexV;
    protected int column;
    /**
     * Rebuilt on every full update, so a new cap takes effect at once; it counts rewards per offer
     * id and campaign id, and a reward counts as given once the count reaches the cap, or 1 when
     * the cap is 0 or less.
     */
    protected SharedPreferencesRewardsHelper sharedPreferencesRewardsHelper;
    protected boolean rewardAlreadyGiven;

    /**
     * Set by subclasses; setAppOfferIcon and cleanup need icon and spinner to be set first, and
     * update(AppOffer) needs title.
     */
    protected Bee7ImageView icon;
    protected ProgressBar spinner;
    protected TextView title;

    /**
     * The layout-inflation path sets no offer or listeners, so isEmpty stays true until an update
     * runs.
     */
    public GameWallUnitOffer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GameWallUnitOffer(Context context, AppOffer appOffer, int maxDailyRewardFreq, OnOfferClickListener onOfferClickListener,
            OnVideoClickListener onVideoClickListener, AppOffersModel.VideoPrequalType videoPrequaificationlType,
            GameWallConfiguration.UnitType unitType, AppOffersModel.VideoButtonPosition videoButtonPosition,
            int index, int indexV, int column) {
        super(context);
        update(appOffer, maxDailyRewardFreq, onOfferClickListener, onVideoClickListener, videoPrequaificationlType,
                unitType, videoButtonPosition, index, indexV, column);
    }

    public void update(AppOffer appOffer, int maxDailyRewardFreq, OnOfferClickListener onOfferClickListener,
            OnVideoClickListener onVideoClickListener, AppOffersModel.VideoPrequalType videoPrequaificationlType,
            GameWallConfiguration.UnitType unitType, AppOffersModel.VideoButtonPosition videoButtonPosition,
            int index, int indexV, int column) {
        this.appOffer = appOffer;
        this.onOfferClickListener = onOfferClickListener;
        this.onVideoClickListener = onVideoClickListener;
        this.videoPrequaificationlType = videoPrequaificationlType;
        this.unitType = unitType;
        this.videoButtonPosition = videoButtonPosition;
        this.index = index;
        this.indexV = indexV;
        this.column = column;
        // getContext already works here because super(context) ran before this update call.
        this.sharedPreferencesRewardsHelper = new SharedPreferencesRewardsHelper(getContext(), maxDailyRewardFreq);
    }

    public void update(AppOffer appOffer) {
        this.appOffer = appOffer;
        // Only the name is refreshed; the icon is not reloaded.
        title.setText(appOffer.getLocalizedName());
    }

    public abstract void update();

    public abstract AppOffer getAppOffer(String appOfferId);

    public boolean isEmpty() {
        return appOffer == null;
    }

    /**
     * Shows the offer's icon drawable; without one, loads its icon URL in the background with the
     * spinner showing.
     */
    protected void setAppOfferIcon() {
        Drawable drawable = appOffer.getIconDrawable();
        final URL url = appOffer.getIconUrl(AppOffer.IconUrlSize.SMALL);
        // Two cases end at once: a ready drawable is shown, or there is no URL, in which case the
        // null drawable clears the icon; either way the spinner goes away.
        if (drawable != null || url == null) {
            icon.setImageDrawable(drawable);
            spinner.setVisibility(GONE);
            return;
        }
        spinner.setVisibility(VISIBLE);
        // Captured so the main-thread callback can tell whether an update swapped the offer while
        // the download ran.
        final AppOffer offer = appOffer;
        // Views may only be touched on the main thread, so the result is posted through a handler
        // bound to the main looper.
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                try {
                    InputStream in = url.openStream();
                    try {
                        // decodeStream returns null for data it cannot decode; that null still
                        // reaches the main thread and clears the icon while hiding the spinner.
                        bitmap = BitmapFactory.decodeStream(in);
                    } finally {
                        // Closing in finally releases the connection stream even when decoding
                        // throws.
                        in.close();
                    }
                } catch (Exception e) {
                    // Failures are only logged; the bitmap stays null and the same main-thread
                    // step runs.
                    Logger.debug(TAG, e, "Failed to load icon {0}", url);
                }
                final Bitmap result = bitmap;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The unit may show another offer by now
                        if (offer == appOffer) {
                            icon.setImageBitmap(result);
                            spinner.setVisibility(GONE);
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Cleanup resources.
     */
    public void cleanup() {
        // Dropping the drawable lets its bitmap be freed while the unit itself may be kept for
        // reuse.
        icon.setImageDrawable(null);
    }
}
