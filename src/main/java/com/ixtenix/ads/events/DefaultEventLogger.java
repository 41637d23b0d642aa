package com.ixtenix.ads.events;

import android.content.Context;

import com.ixtenix.funnetworks.tracker.EventTracker;
import com.ixtenix.funnetworks.tracker.EventTrackerCommonEvents;

/**
 * Logs events into the app's EventTracker. Params are key/value pairs.
 */
public class DefaultEventLogger {

    private final EventTracker eventTracker;

    public DefaultEventLogger(Context context) {
        eventTracker = EventTracker.getInstance(context);
    }

    public void logEvent(EventTrackerCommonEvents event, String... params) {
        logEvent(event.eid, event.gid, params);
    }

    public void logEvent(String eid, String gid, String... params) {
        logEvent(eid, gid, false, params);
    }

    public void logEvent(String eid, String gid, boolean isInventoryOrPrefetch, String... params) {
        eventTracker.addEvent(eid, gid, isInventoryOrPrefetch, params);
    }

    /**
     * The tracker always publishes the whole queue at once in the background, which is what both
     * flags ask for.
     */
    public void publishEvents(boolean immediately, boolean inBackground) {
        eventTracker.publishEvents();
    }
}
