/*
 * Turns game-level calls into events logged through one DefaultEventLogger created for the given
 * activity. The generic addEvent variants build a flat key/value string array from whichever of
 * res, p1 to p5 and data are non-null, then pass it with the event id and group id; the fixed
 * helpers log preset ids and groups. Only the first-install, purchase and addAndSendEvent methods
 * call publishEvents right after logging; the others only log.
 */
package com.ixtenix.o7sdk;

import android.app.Activity;

import com.ixtenix.ads.events.DefaultEventLogger;
import com.ixtenix.funnetworks.tracker.EventTrackerCommonEvents;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * <p>Wrapper around {@link DefaultEventLogger} used for
 * logging and publishing <b>TopTier</b> events.</p>
 */
public class O7Events {

    /**
     * Single logger that every method here writes to; getEventTracker exposes this same instance.
     */
    private final DefaultEventLogger eventTracker;

    public O7Events(Activity activity) {
        eventTracker = new DefaultEventLogger(activity);
    }

    public void firstInstallEvent() {
        // log the install (first run) event
        eventTracker.logEvent(EventTrackerCommonEvents.eventFirstRun);
        // Publishes right after logging the first-run event, with both flags true as in the other
        // publishing methods.
        eventTracker.publishEvents(true, true);
    }

    public void addEvent(String gid, String eid, String p1, String p2, Long p3, Long p4, String p5, String data, Long res) {

        // Entries alternate key then value, so res=5 and p1="a" yield ["res","5","p1","a"]; each
        // null argument adds no pair, and with all null the array is empty.
        List<String> params = new ArrayList<>();

        // res is always placed first, ahead of p1, whatever the parameter order.
        if (res != null) {
            String[] res_arr = {"res", String.valueOf(res)};
            params.addAll(Arrays.asList(res_arr));
        }

        if (p1 != null) {
            String[] p1_arr = {"p1", p1};
            params.addAll(Arrays.asList(p1_arr));
        }

        if (p2 != null) {
            String[] p2_arr = {"p2", p2};
            params.addAll(Arrays.asList(p2_arr));
        }

        // Long values are written as decimal text, so 42L becomes "42".
        if (p3 != null) {
            String[] p3_arr = {"p3", String.valueOf(p3)};
            params.addAll(Arrays.asList(p3_arr));
        }

        if (p4 != null) {
            String[] p4_arr = {"p4", String.valueOf(p4)};
            params.addAll(Arrays.asList(p4_arr));
        }

        if (p5 != null) {
            String[] p5_arr = {"p5", p5};
            params.addAll(Arrays.asList(p5_arr));
        }

        if (data != null) {
            String[] data_arr = {"data", data};
            params.addAll(Arrays.asList(data_arr));
        }

        // The logger receives the event id first and the group id second, the reverse of this
        // method's parameter order.
        eventTracker.logEvent(eid, gid, params.toArray(new String[params.size()]));
    }

    /**
     * Add event with option to make {@code isInventory} or {@code isPrefetch} {@code true}
     * @param isOnDemandEvent - pass {@code false} instead of {@code true} to make event be inventory or prefetch
     */
    public void addEvent(String gid, String eid, String p1, String p2, Long p3, Long p4, String p5, String data, Long res, boolean isOnDemandEvent) {

        // Same pair building as the nine-argument addEvent; only the logging call differs.
        List<String> params = new ArrayList<>();

        if (res != null) {
            String[] res_arr = {"res", String.valueOf(res)};
            params.addAll(Arrays.asList(res_arr));
        }

        if (p1 != null) {
            String[] p1_arr = {"p1", p1};
            params.addAll(Arrays.asList(p1_arr));
        }

        if (p2 != null) {
            String[] p2_arr = {"p2", p2};
            params.addAll(Arrays.asList(p2_arr));
        }

        if (p3 != null) {
            String[] p3_arr = {"p3", String.valueOf(p3)};
            params.addAll(Arrays.asList(p3_arr));
        }

        if (p4 != null) {
            String[] p4_arr = {"p4", String.valueOf(p4)};
            params.addAll(Arrays.asList(p4_arr));
        }

        if (p5 != null) {
            String[] p5_arr = {"p5", p5};
            params.addAll(Arrays.asList(p5_arr));
        }

        if (data != null) {
            String[] data_arr = {"data", data};
            params.addAll(Arrays.asList(data_arr));
        }

        // The flag is inverted: isOnDemandEvent true passes false to the logger, and false passes
        // true, the case described above as inventory or prefetch.
        eventTracker.logEvent(eid, gid, !isOnDemandEvent, params.toArray(new String[params.size()]));
    }


    /**
     * Add event with option to make {@code isInventory} or {@code isPrefetch} {@code true} and publish {@code TopTier} events immediately
     * @param isOnDemandEvent - pass {@code false} instead of {@code true} to make event be inventory or prefetch
     */
    public void addAndSendEvent(String gid, String eid, String p1, String p2, Long p3, Long p4, String p5, String data, Long res, boolean isOnDemandEvent) {

        // Same pairs and inverted flag as addEvent with isOnDemandEvent, followed by a publish.
        List<String> params = new ArrayList<>();

        if (res != null) {
            String[] res_arr = {"res", String.valueOf(res)};
            params.addAll(Arrays.asList(res_arr));
        }

        if (p1 != null) {
            String[] p1_arr = {"p1", p1};
            params.addAll(Arrays.asList(p1_arr));
        }

        if (p2 != null) {
            String[] p2_arr = {"p2", p2};
            params.addAll(Arrays.asList(p2_arr));
        }

        if (p3 != null) {
            String[] p3_arr = {"p3", String.valueOf(p3)};
            params.addAll(Arrays.asList(p3_arr));
        }

        if (p4 != null) {
            String[] p4_arr = {"p4", String.valueOf(p4)};
            params.addAll(Arrays.asList(p4_arr));
        }

        if (p5 != null) {
            String[] p5_arr = {"p5", p5};
            params.addAll(Arrays.asList(p5_arr));
        }

        if (data != null) {
            String[] data_arr = {"data", data};
            params.addAll(Arrays.asList(data_arr));
        }

        eventTracker.logEvent(eid, gid, !isOnDemandEvent, params.toArray(new String[params.size()]));
        // Unlike addEvent, publishes straight after logging.
        eventTracker.publishEvents(true, true);
    }

    /* In app purchase (iap) event */
    public void addEventInAppPurchase(String itemId, String itemName, String currency, int units, int unitPrice) {
        // Currency, item id, units, unit price and item name fill p1 to p5 in that order, so 3
        // units at 99 give p3 "3" and p4 "99".
        eventTracker.logEvent(EventTrackerCommonEvents.eventIap, "p1", currency, "p2", itemId, "p3", String.valueOf(units), "p4", String.valueOf(unitPrice), "p5", itemName);
        eventTracker.publishEvents(true, true);
    }

    /*
     * Achievement complete event @param: achievementId - achievement name/id
     */
    public void addEventAchievementComplete(String achievementId) {
        // The achievement id goes in p2 under event id achievements-won in group game-features.
        eventTracker.logEvent("achievements-won", "game-features", new String[]{"p2", achievementId});
    }

    /*
     * Select content
     */
    public void addEventSelectContent(String parameters) {
        eventTracker.logEvent("screen-enter", "screen", new String[]{"p2", parameters});
    }

    /* Tutorial begin */
    public void addEventTutorialBegin(String step) {
        // The step name itself is the event id; p1 marks start here and complete in
        // addEventTutorialComplete.
        eventTracker.logEvent(step, "tutorial", new String[]{"p1", "start"});
    }

    /* Tutorial complete */
    public void addEventTutorialComplete(String step) {
        eventTracker.logEvent(step, "tutorial", new String[]{"p1", "complete"});
    }

    /* Level up */
    public void addEventLevelUp(String levelName) {
        // Level up and level complete share group gc and differ only in event id, with the level
        // name in p2.
        eventTracker.logEvent("level-up", "gc", new String[]{"p2", levelName});
    }

    /* Complete Level */
    public void addEventLevelComplete(String levelName) {
        eventTracker.logEvent("level-complete", "gc", new String[]{"p2", levelName});
    }

    /*
     * Earn currency @param: p1 - currency type (hard, soft) @param: p2 -
     * activity identifier @param: p3 - currency amount @param: p4 - currency
     * balance
     */
    public void addEventEarnCurrency(String p1, String p2, int p3, int p4) {
        // The activity identifier p2 becomes the event id rather than a param, so only p1, p3 and
        // p4 are sent; addEventSpendCurrency uses the same layout under group gc-spend.
        eventTracker.logEvent(p2, "gc-earn", new String[]{"p1", p1, "p3", String.valueOf(p3), "p4", String.valueOf(p4)});
    }

    /* Spend currency */
    public void addEventSpendCurrency(String p1, String p2, int p3, int p4) {
        eventTracker.logEvent(p2, "gc-spend", new String[]{"p1", p1, "p3", String.valueOf(p3), "p4", String.valueOf(p4)});
    }

    /**
     * Returns the same logger all methods here use, so callers can log or publish on it directly.
     */
    public DefaultEventLogger getEventTracker() {
        return eventTracker;
    }

}
