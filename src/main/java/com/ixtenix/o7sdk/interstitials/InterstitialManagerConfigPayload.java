package com.ixtenix.o7sdk.interstitials;

import com.ixtenix.funnetworks.util.NonObfuscatable;

/**
 * The interstitial part of the grid, "ad.aC", filled by Util.JSONStringToObj.
 */
public class InterstitialManagerConfigPayload implements NonObfuscatable {

    public Ad ad;

    public static class Ad implements NonObfuscatable {
        public AC aC;
    }

    public static class AC implements NonObfuscatable {
        public ISTs[] transitions;
        public String[] interstitialPreloadTimeouts;
        public String[] interstitialTimeouts;
        public int interstitialInitialSilenceTime;
        public int interstitialInitialSilenceSessions;
    }

    /**
     * A transition between two game screens on which an interstitial may show.
     */
    public static class ISTs implements NonObfuscatable {
        public String from;
        public String to;
    }
}
