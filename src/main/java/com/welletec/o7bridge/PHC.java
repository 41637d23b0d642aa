/*
 * Mirrors the push-notification subscription state that arrives on the event bus into Unity.
 * onCreate registers a listener whose events update gLatest under gStatusLock. signal() then sends
 * one "PushUpdate" message to the monitor named by setMonitor, and Unity pulls the packed change
 * with update(), which copies gLatest into gReported and rearms signalling. Subscribe and
 * unsubscribe calls put a wait overlay over the activity content, which goes away when either
 * event arrives, on a back press, or after a ten-second timeout.
 */
package com.welletec.o7bridge;

import android.app.Activity;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.ixtenix.o7sdk.O7SDK;
import com.ixtenix.talkingfriends.event.EventBus;
import com.ixtenix.talkingfriends.event.EventListener;
import com.ixtenix.talkingtomjetski2.R;
import com.unity3d.player.UnityPlayer;

public class PHC implements EventListener {
    /**
     * Signalling state: CLEAR allows a new "PushUpdate", WAITING holds a change that arrived
     * before a monitor was set, and SIGNALLED suppresses further messages until update() runs.
     */
    private static final int UPDATE_CLEAR = 0;
    private static final int UPDATE_WAITING = 1;
    private static final int UPDATE_SIGNALLED = 2;
    
    private static final int FIELD_WIDTH = 2;
    private static final int FIELD_MASK = 3;
    
    /**
     * Two-bit field values; NO_CHANGE marks a field whose latest value matches what was last
     * reported.
     */
    private static final int VALUE_NO = 0;
    private static final int VALUE_YES = 1;
    private static final int VALUE_NO_CHANGE = 2;
    
    private static class Status {
        int subscribed = VALUE_NO_CHANGE;
        public Status() {}
        public void copy(Status that) {
            this.subscribed = that.subscribed;
        }
    }
    
    private static int gUpdateState = UPDATE_CLEAR;
    private static String gMonitor;
    
    /**
     * Serial number of the overlay shown most recently; each timeout compares against it so it
     * hides only its own overlay.
     */
    private static int gWaitOverlaySRN = 0;
    private static boolean gWaitOverlayShown = false;
    
    private static final Object gStatusLock = new Object();
    /**
     * gLatest is the state seen from events and gReported is the state last returned by update();
     * both change only under gStatusLock.
     */
    private static final Status gLatest = new Status();
    private static final Status gReported = new Status();
    
    /**
     * Event -900 records subscribed and -901 records unsubscribed, and a signal is raised only
     * when the new value differs from what Unity last received. Either event removes the wait
     * overlay on the UI thread.
     */
    @Override
    public void onEvent(int eventId, final Object eventData) {
        boolean updateWaitOverlay = false;
        switch (eventId) {
            case -900: {
                synchronized (gStatusLock) {
                    gLatest.subscribed = VALUE_YES;
                    if (gReported.subscribed != VALUE_YES) signal();
                }
                updateWaitOverlay = true;
                break;
            }
            case -901: {
                synchronized(gStatusLock) {
                    gLatest.subscribed = VALUE_NO;
                    if (gReported.subscribed != VALUE_NO) signal();
                }
                updateWaitOverlay = true;
                break;
            }
            default: break;
        }
        if (updateWaitOverlay) {
            Activity currentActivity = UnityPlayer.currentActivity;
            if (currentActivity != null)
                currentActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideWaitOverlay();
                    }
                });
        }
    }
    
    public static void onCreate() {
        final EventBus bus = EventBus.getInstance();
        final PHC me = new PHC();
        bus.addListener(-900, me);
        bus.addListener(-901, me);
    }
    
    /**
     * Returns true when a visible overlay was hidden, telling the caller the back press was used.
     */
    public static boolean onBackPressed() {
        boolean ret = false;
        if (gWaitOverlayShown) {
            ret = true;
            hideWaitOverlay();
        }
        return ret;
    }
    
    public static void subscribeToPushNotifications() {
        showWaitOverlay();
        O7SDK.subscribeToPushNotifications(UnityPlayer.currentActivity);
    }
    
    public static void unsubscribeToPushNotifications() {
        showWaitOverlay();
        O7SDK.unsubscribeToPushNotifications(UnityPlayer.currentActivity);
    }
    
    /**
     * If a change arrived while no monitor was set (WAITING), the message is delivered now to the
     * new monitor.
     */
    public static void setMonitor(String s) {
        synchronized (gStatusLock) {
            gMonitor = s;
            if (gUpdateState == UPDATE_WAITING && gMonitor != null) {
                UnityPlayer.UnitySendMessage(gMonitor, "PushUpdate", "");
                gUpdateState = UPDATE_SIGNALLED;
            }
        }
    }
    
    /**
     * Packs the subscribed field above a low field that is always NO_CHANGE. Example: reported NO
     * and latest YES gives 1, then (1 << 2) | 2 = 6; with no change the result is (2 << 2) | 2 =
     * 10.
     */
    public static int update() {
        int bits = 0;
        synchronized (gStatusLock) {
            bits = (gReported.subscribed != gLatest.subscribed) ? gLatest.subscribed : VALUE_NO_CHANGE;
            bits = (bits << FIELD_WIDTH) | VALUE_NO_CHANGE;
            // Marks the current state as reported and returns to CLEAR so the next change signals
            // again.
            gReported.copy(gLatest);
            gUpdateState = UPDATE_CLEAR;
        }
        return bits;
    }
    
    /**
     * The caller holds gStatusLock. Only CLEAR sends, so several changes before update() produce a
     * single message.
     */
    private static void signal() {
        if (gUpdateState == UPDATE_CLEAR) {
            if (gMonitor == null) {
                gUpdateState = UPDATE_WAITING;
            } else {
                UnityPlayer.UnitySendMessage(gMonitor, "PushUpdate", "");
                gUpdateState = UPDATE_SIGNALLED;
            }
        }
    }
    
    private static void showWaitOverlay() {
        if (!gWaitOverlayShown) {
            Activity activity = UnityPlayer.currentActivity;
            if (activity != null) {
                LayoutInflater inflater = activity.getLayoutInflater();
                ViewGroup content = activity.findViewById(android.R.id.content);
                ViewGroup overlay = (ViewGroup) inflater.inflate(R.layout.phc_wait_overlay, content, false);
                content.addView(overlay);
                gWaitOverlayShown = true;
                
                // Example: an overlay shown with serial 1 is hidden, and another is shown with
                // serial 2. When the first timer fires, 1 differs from 2, so the newer overlay
                // stays.
                final int srn = ++gWaitOverlaySRN;
                // A Handler built without a Looper uses the calling thread's Looper, so the
                // timeout runs on that thread after 10000 ms.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (gWaitOverlayShown)
                            if (srn == gWaitOverlaySRN)
                                hideWaitOverlay();
                    }
                }, 10000);
            }
        }
    }
    
    /**
     * Removes the overlay view from the content; with no current activity the shown flag stays
     * set.
     */
    private static void hideWaitOverlay() {
        if (gWaitOverlayShown) {
            Activity activity = UnityPlayer.currentActivity;
            if (activity != null) {
                ViewGroup content = activity.findViewById(android.R.id.content);
                ViewGroup overlay = activity.findViewById(R.id.phc_wait_overlay);
                content.removeView(overlay);
                gWaitOverlayShown = false;
            }
        }
    }
}
