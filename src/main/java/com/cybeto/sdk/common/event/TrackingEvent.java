/*
 * Read-only holder for the fields of one tracking event: reporting, publisher and advertiser ids,
 * app and device facts, the event type and time, six free parameters, a serving id, a campaign id,
 * layout values and an ad unit id. Its fields are protected and it has no setters, so subclasses
 * or code in the same package fill them in.
 */
package com.cybeto.sdk.common.event;

/**
 * One tracking event as sendTrackingEvents sends it. The layout fields lo/lu/lx/ly are -1 when absent;
 * for session events p3/p4 hold times.
 */
public class TrackingEvent {

    protected long sequenceNumber;
    protected String reportingId;
    protected String publisherId;
    protected String advertiserId;
    protected String appVersion;
    protected String lv;
    protected String osv;
    protected String dm;
    protected String type;
    protected int network;
    /**
     * Defaults to false when no code sets it.
     */
    protected boolean rooted;
    protected long timestamp;
    protected String parameter1;
    protected String parameter2;
    /**
     * Unlike parameters 1, 2, 5 and 6 these are longs, so an unset value reads as 0, not null.
     */
    protected long parameter3;
    protected long parameter4;
    protected String parameter5;
    protected String parameter6;
    protected String data;
    protected String servingId;
    /**
     * Reads as 0 when the event carries no campaign.
     */
    protected long campaignId;
    /**
     * Starting at -1 keeps an event without layout values from reporting Java's default of 0.
     */
    protected int lo = -1;
    protected int lu = -1;
    protected int lx = -1;
    protected int ly = -1;
    protected String adunitId;
    protected String pt;

    public long getSequenceNumber() {
        return sequenceNumber;
    }

    public String getReportingId() {
        return reportingId;
    }

    public String getPublisherId() {
        return publisherId;
    }

    public String getAdvertiserId() {
        return advertiserId;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public String getLv() {
        return lv;
    }

    public String getOsv() {
        return osv;
    }

    public String getDm() {
        return dm;
    }

    public String getType() {
        return type;
    }

    public int getNetwork() {
        return network;
    }

    public boolean isRooted() {
        return rooted;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getParameter1() {
        return parameter1;
    }

    public String getParameter2() {
        return parameter2;
    }

    public long getParameter3() {
        return parameter3;
    }

    public long getParameter4() {
        return parameter4;
    }

    public String getParameter5() {
        return parameter5;
    }

    public String getParameter6() {
        return parameter6;
    }

    public String getData() {
        return data;
    }

    public String getServingId() {
        return servingId;
    }

    public long getCampaignId() {
        return campaignId;
    }

    public int getLo() {
        return lo;
    }

    public int getLu() {
        return lu;
    }

    public int getLx() {
        return lx;
    }

    public int getLy() {
        return ly;
    }

    public String getAdunitId() {
        return adunitId;
    }

    public String getPt() {
        return pt;
    }
}
