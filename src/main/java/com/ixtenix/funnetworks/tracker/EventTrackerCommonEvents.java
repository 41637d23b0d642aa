/*
 * Fixed eid/gid pairs. The constructor is private, so eventFirstRun and eventIap are the only
 * instances, and their fields never change.
 */
package com.ixtenix.funnetworks.tracker;

/**
 * The events every app logs, as eid/gid pairs.
 */
public class EventTrackerCommonEvents {

    public static final EventTrackerCommonEvents eventFirstRun = new EventTrackerCommonEvents("first-run", "app");
    public static final EventTrackerCommonEvents eventIap = new EventTrackerCommonEvents("in-app-purchase", "iap");

    public final String eid;
    public final String gid;

    private EventTrackerCommonEvents(String eid, String gid) {
        this.eid = eid;
        this.gid = gid;
    }
}
