package com.cybeto.sdk.publisher;

public class PublisherConfiguration {

    public static class AdvertisersQuery {

        /** The details of a queried advertiser; SESSIONS holds "start,duration" pairs joined by ";". */
        public enum QueryAdvertiserFields {
            SESSIONS
        }
    }
}
