package com.ixtenix.promo.news.auto;

import com.ixtenix.funnetworks.tracker.EventTracker;
import com.ixtenix.promo.news.NewsEventReporter;

/**
 * The auto news reporter, which also reports news dropped as already shown.
 */
public class AutoNewsEventReporter extends NewsEventReporter {

    public AutoNewsEventReporter(EventTracker tracker) {
        super(tracker);
    }

    public void onNewsAlreadyShown() {
        report("already-shown", null, null);
    }
}
