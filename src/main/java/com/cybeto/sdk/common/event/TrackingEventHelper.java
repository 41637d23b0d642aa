/*
 * Names the two session event types, for the publisher and advertiser sides.
 */
package com.cybeto.sdk.common.event;

public class TrackingEventHelper {

    public enum EventType {
        CLIENT_PUBLISHER_SESSION, CLIENT_ADVERTISER_SESSION
    }
}
