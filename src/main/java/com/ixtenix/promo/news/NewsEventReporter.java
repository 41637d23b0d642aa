/*
 * Turns news lifecycle calls into tracker events in the "news" group, each carrying the news id
 * and one info string, such as the pause info, the skip reason or the failed URL.
 */
package com.ixtenix.promo.news;

import com.ixtenix.funnetworks.tracker.EventTracker;

/**
 * Reports news events to the event tracker (group "news").
 */
public class NewsEventReporter {

    private final EventTracker tracker;

    public NewsEventReporter(EventTracker tracker) {
        this.tracker = tracker;
    }

    protected void report(String eid, String newsId, String info) {
        tracker.addEvent(eid, "news", false, "id", newsId, "info", info);
    }

    public void onNewsReady(NewsData data, String pauseExtraInfo) {
        report("ready", data.id, pauseExtraInfo);
    }

    public void onShowSkip(NewsContext newsContext, String reason, boolean manual) {
        // Manual and automatic skips go out under different event ids.
        report(manual ? "manual-skip" : "skip", newsContext.getData().id, reason);
    }

    public void onDownloadFailed(NewsData data, String url) {
        report("download-failed", data.id, url);
    }
}
