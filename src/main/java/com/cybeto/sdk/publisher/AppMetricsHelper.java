package com.cybeto.sdk.publisher;

public class AppMetricsHelper {

    /** Usage figures of one app, as sent to the appMetrics endpoint. */
    public static class Result {
        public int sessionCount;
        public long sessionDuration;
        public int daysAvailable;
    }
}
