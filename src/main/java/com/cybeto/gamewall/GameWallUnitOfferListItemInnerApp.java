/*
 * Displays one inner-app offer as a list item: either a vault, locked by keys and counting down
 * once opened, or a reward, free while active and otherwise counting down. The long update binds
 * the offer through the superclass, applies an optional asset font, and reveals the title after
 * the next layout pass. The single-argument update then chooses the vault or reward look and may
 * start a countdown. Countdown ticks run on a Timer, are posted to the main looper and rewrite the
 * title; when a reward's countdown ends, the reward is reactivated and the item is redrawn. Clicks
 * share a one-second debounce with GameWallView through its static lock and timestamp.
 */
package com.cybeto.gamewall;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cybeto.gamewall.interfaces.Bee7InnerApp;
import com.cybeto.gamewall.interfaces.OnOfferClickListener;
import com.cybeto.gamewall.interfaces.OnRewardIconListener;
import com.cybeto.gamewall.interfaces.OnVideoClickListener;
import com.cybeto.gamewall.views.Bee7ImageView;
import com.cybeto.sdk.common.util.Logger;
import com.cybeto.sdk.publisher.GameWallConfiguration;
import com.cybeto.sdk.publisher.Publisher;
import com.cybeto.sdk.publisher.appoffer.AppOffer;
import com.cybeto.sdk.publisher.appoffer.AppOffersModel;

import java.util.Timer;
import java.util.TimerTask;

public class GameWallUnitOfferListItemInnerApp extends GameWallUnitOffer {

    /**
     * Tag passed to Logger when the font fails to load.
     */
    private static final String TAG = GameWallUnitOfferListItemInnerApp.class.toString();

    private View iconLayout;
    /**
     * Vault key image, visible only while a vault is still locked.
     */
    private View key;
    /**
     * Label that shows a reward's amount; it is made visible only in the reward branch of update.
     */
    private TextView iconLbl;

    /**
     * Optional listener; every call on it is null-checked, so the item works without one.
     */
    private OnRewardIconListener rewardListener;

    public GameWallUnitOfferListItemInnerApp(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Removes itself on the first layout pass, so it runs once per registration, and only then
     * shows the title. The version check uses removeOnGlobalLayoutListener on API 16 and above and
     * the older method name below that.
     */
    ViewTreeObserver.OnGlobalLayoutListener globalListener = new ViewTreeObserver.OnGlobalLayoutListener() {

        @Override
        public void onGlobalLayout() {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                getViewTreeObserver().removeOnGlobalLayoutListener(globalListener);
            } else {
                getViewTreeObserver().removeGlobalOnLayoutListener(globalListener);
            }
            title.setVisibility(VISIBLE);
        }
    };

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Bound to the main looper so ticks from the Timer's background thread can post view
        // updates.
        handler = new Handler(Looper.getMainLooper());
        icon = (Bee7ImageView) findViewById(R.id.gamewallGamesListItemIcon);
        title = (TextView) findViewById(R.id.bee7_gamewallGamesListItemTitle);
        spinner = (ProgressBar) findViewById(R.id.gamewallGamesListItemSpinner);
        iconLayout = findViewById(R.id.icon_layout);
        key = findViewById(R.id.bee7_vault_key);
        iconLbl = (TextView) findViewById(R.id.bee7_gamewallListItemIconLbl);
    }

    public void update(AppOffer _appOffer, OnOfferClickListener _onOfferClickListener,
            OnVideoClickListener _onVideoClickListener, AppOffersModel.VideoButtonPosition _videoButtonPosition, AppOffersModel.VideoPrequalType _videoPrequaificationlType, int maxDailyRewardFreq,
            GameWallConfiguration.UnitType _unitType, int index, int indexV, float exchangeRate, boolean immersiveMode) {

        // Binds the offer in the superclass with a fixed final argument of 1; exchangeRate and
        // immersiveMode are not passed on. This must run before the vault and reward handling
        // below, which reads the bound offer.
        update(_appOffer, maxDailyRewardFreq, _onOfferClickListener, _onVideoClickListener, _videoPrequaificationlType, _unitType, _videoButtonPosition, index, indexV, 1);

        try {
            // Names a file under assets/fonts; if the string has no text, the default typeface
            // stays. Any exception, such as a missing asset, is only logged, and the views keep
            // their current font.
            String fontFile = getContext().getResources().getString(R.string.bee7_font_file);
            if (com.cybeto.sdk.common.util.Utils.hasText(fontFile)) {
                String font = "fonts/" + fontFile;
                Typeface tf = Typeface.createFromAsset(getContext().getAssets(), font);
                title.setTypeface(tf);
                iconLbl.setTypeface(tf);
            }
        } catch (Exception e) {
            Logger.debug(TAG, e, "Failed to load font");
        }

        getViewTreeObserver().addOnGlobalLayoutListener(globalListener);

        // Returning false leaves the touch unconsumed, so the icon's click listener still receives
        // the click.
        icon.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View _v, MotionEvent _event) {
                return false;
            }
        });

        update(_appOffer);
        // Runs after update(_appOffer) has drawn the reward state, so onRewardShow fires once per
        // call for each bound reward offer.
        if (rewardListener != null && appOffer instanceof Bee7InnerApp) {
            Bee7InnerApp innerApp = (Bee7InnerApp) appOffer;
            if (innerApp.isReward()) {
                rewardListener.onRewardShow(innerApp);
            }
        }
    }

    @Override
    public void update(AppOffer _appOffer) {
        // Another offer's countdown must not go on for this one
        if (_appOffer != timerOffer) {
            stopTime();
        }
        // The branches below read the appOffer field, not the argument, so they rely on this call
        // having bound it.
        super.update(_appOffer);
        icon.setOnClickListener(onClickListener);
        title.setOnClickListener(onClickListener);
        if (appOffer instanceof Bee7InnerApp) {
            Bee7InnerApp innerApp = (Bee7InnerApp) appOffer;
            if (innerApp.isVault()) {
                if (innerApp.isOpened()) {
                    key.setVisibility(View.GONE);
                    // Copies the right padding into the left, removing the extra left offset that
                    // the locked state adds for the key image.
                    title.setPadding(title.getPaddingRight(), title.getPaddingTop(), title.getPaddingRight(), title.getPaddingBottom());
                    title.setText(getFormattedTime(innerApp.getRemainingTime(), true));
                    title.requestLayout();
                    // Has no effect while a timer already runs, so repeated updates of the same
                    // offer keep the original countdown.
                    startTime(innerApp.getRemainingTime(), innerApp.getTimeStamp());
                } else {
                    key.setVisibility(View.VISIBLE);
                    int leftPadding = getResources().getDimensionPixelSize(R.dimen.bee7_gamewall_list_item_vault_text_left);
                    title.setPadding(leftPadding, title.getPaddingTop(), title.getPaddingRight(), title.getPaddingBottom());
                    // Shows key progress as current over required, for example "2/5".
                    title.setText(innerApp.currentKeys() + "/" + innerApp.requiredKeys());
                }
            } else if (innerApp.isReward()) {
                key.setVisibility(View.GONE);
                iconLbl.setVisibility(View.VISIBLE);
                iconLbl.setText(String.valueOf(innerApp.getAmount()));
                title.setPadding(title.getPaddingRight(), title.getPaddingTop(), title.getPaddingRight(), title.getPaddingBottom());
                title.setTextColor(getContext().getResources().getColor(R.color.bee7_gamewall_list_item_text_color));
                // An active reward shows the free text; otherwise it shows the remaining time as
                // h:mm:ss and starts counting down.
                if (innerApp.isActive()) {
                    title.setText(getResources().getText(R.string.bee7_free));
                } else {
                    title.setText(getFormattedTime(innerApp.getRemainingTime(), false));
                    startTime(innerApp.getRemainingTime(), innerApp.getTimeStamp());
                }
            }
        }
    }

    @Override
    public void update() {
        update(appOffer);
    }

    @Override
    public AppOffer getAppOffer(String _appOfferId) {
        return appOffer;
    }

    @Override
    public boolean isEmpty() {
        return (appOffer == null);
    }

    /**
     * Shared by the icon and the title, and set again on each update.
     */
    private OnClickListener onClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            synchronized (GameWallView.lastClickSync) {

                // Ignore clicks that follow the previous one within a second
                if ((SystemClock.elapsedRealtime() - GameWallView.lastClickTimestamp) < 1000) {
                    // The timestamp is refreshed even for ignored clicks, so steady tapping keeps
                    // extending the quiet period. For example, taps at 0, 0.8 and 1.5 seconds: the
                    // third is ignored because it comes 0.7 seconds after the second.
                    GameWallView.lastClickTimestamp = SystemClock.elapsedRealtime();
                } else {
                    GameWallView.lastClickTimestamp = SystemClock.elapsedRealtime();
                    if (appOffer instanceof Bee7InnerApp) {
                        Bee7InnerApp innerApp = (Bee7InnerApp) appOffer;
                        // Reward clicks return before the offer click listener and never start the
                        // app. Only an active reward is collected, and the listener hears collect,
                        // then active, before the item redraws.
                        if (innerApp.isReward()) {
                            if (rewardListener != null) {
                                rewardListener.onRewardClick(innerApp);
                            }
                            if (innerApp.isActive()) {
                                if (rewardListener != null) {
                                    rewardListener.onRewardCollect(innerApp);
                                }
                                innerApp.setRewardCollected(getContext());
                                if (rewardListener != null) {
                                    rewardListener.onRewardActive(innerApp);
                                }
                                update(innerApp);
                            }
                            return;
                        }
                    }
                    // Any other offer opens only in the CONNECTED state and only when a click
                    // listener is set.
                    if (appOffer.getState() == AppOffer.State.CONNECTED && onOfferClickListener != null) {
                        onOfferClickListener.onOfferClick(appOffer, appOfferWithResult, false, Publisher.AppOfferStartOrigin.DEFAULT_BTN);
                    }
                }
            }
        }
    };

    /**
     * At an hour or more, shows hours and zero-padded minutes, so 3725 gives 1 and 02 with the h
     * and m suffixes. Below an hour, it shows minutes and seconds, so 125 gives 2 and 05 with the
     * m and s suffixes.
     */
    private String getVaultFormattedTime(int seconds) {
        if (seconds >= 3600) {
            return String.format("%d%s %02d%s", seconds / 3600, getContext().getResources().getString(R.string.bee7_time_h),
                    (seconds % 3600) / 60, getContext().getResources().getString(R.string.bee7_time_m));
        } else {
            return String.format("%d%s %02d%s", (seconds % 3600) / 60, getContext().getResources().getString(R.string.bee7_time_m),
                    seconds % 60, getContext().getResources().getString(R.string.bee7_time_s));
        }
    }

    private String getFormattedTime(int seconds, boolean vault) {
        if (vault) {
            return getVaultFormattedTime(seconds);
        }
        // 3725 seconds gives "1:02:05"; hours are neither padded nor capped.
        return String.format("%d:%02d:%02d", seconds / 3600, (seconds % 3600) / 60, seconds % 60);
    }

    private Handler handler;
    private Timer timer;
    /**
     * The offer the running countdown belongs to; ticks are dropped while a different offer is
     * bound.
     */
    private AppOffer timerOffer;
    private int intervalSeconds;
    /**
     * Start of the countdown in epoch milliseconds; the remaining time is measured from here, not
     * from when the timer began.
     */
    private long startTs;

    /**
     * Starts the countdown only when no timer is running, so calls made while one is active keep
     * the first seconds and timestamp. Ticks every 500 ms and posts each tick to the main looper
     * because views may only be touched there. Relies on the handler set in onFinishInflate. ts is
     * compared with System.currentTimeMillis, so it must be in epoch milliseconds.
     * Updating the item to another offer, or detaching it, stops the countdown.
     */
    private void startTime(final int seconds, long ts) {
        if (timer == null) {
            timerOffer = appOffer;
            this.intervalSeconds = seconds;
            startTs = ts;
            timer = new Timer();
            timer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            long currTs = System.currentTimeMillis();
                            // Whole seconds elapsed, truncated. With seconds 90 and ts 30.5
                            // seconds ago, passed is 30, so a reward shows "0:01:00".
                            long passed = (currTs - startTs) / 1000;
                            if (title == null || appOffer != timerOffer || !(appOffer instanceof Bee7InnerApp)) {
                                return;
                            }
                            Bee7InnerApp innerApp = (Bee7InnerApp) appOffer;
                            if (passed < intervalSeconds) {
                                title.setText(getFormattedTime((int) (intervalSeconds - passed), innerApp.isVault()));
                                title.requestLayout();
                                // The cooldown is stored in milliseconds, so 60 remaining seconds
                                // is stored as 60000.
                                innerApp.setCoolDownT((intervalSeconds - passed) * 1000);
                            } else {
                                // Once the interval is over, shows "0:00:00", cancels the timer
                                // and clears it so a later startTime can begin a new countdown.
                                title.setText(getFormattedTime(0, false));
                                if (timer != null) {
                                    timer.cancel();
                                }
                                timer = null;
                                if (innerApp.isReward()) {
                                    innerApp.checkAndSetActive(getContext());
                                    if (rewardListener != null) {
                                        rewardListener.onRewardActive(innerApp);
                                    }
                                    // Redrawing after activation lets an active reward show the
                                    // free text instead of a time. A vault is not redrawn here.
                                    GameWallUnitOfferListItemInnerApp.this.update(innerApp);
                                }
                            }
                        }
                    });
                }
            }, 0, 500);
        }
    }

    /**
     * Clears the field as well as cancelling, because startTime starts a new countdown only when
     * the timer is null.
     */
    private void stopTime() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Starts again a countdown that detaching stopped
        if (appOffer != null) {
            // Re-runs update(appOffer); for an opened vault or an inactive reward, this calls
            // startTime again.
            update();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopTime();
    }

    /**
     * Can be set after update; show notifications are sent only on updates that follow.
     */
    public void setRewardListener(OnRewardIconListener rewardListener) {
        this.rewardListener = rewardListener;
    }
}
