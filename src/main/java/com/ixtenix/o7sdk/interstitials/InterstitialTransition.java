package com.ixtenix.o7sdk.interstitials;

import java.util.Objects;

/**
 * A transition between two game screens on which an interstitial may show.
 */
public class InterstitialTransition {

    private String transitionFrom;
    private String transitionTo;

    public void setTransitionFrom(String transitionFrom) {
        this.transitionFrom = transitionFrom;
    }

    public void setTransitionTo(String transitionTo) {
        this.transitionTo = transitionTo;
    }

    public boolean transitionEqualsTo(String from, String to) {
        return Objects.equals(transitionFrom, from) && Objects.equals(transitionTo, to);
    }
}
