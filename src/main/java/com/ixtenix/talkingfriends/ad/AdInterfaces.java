package com.ixtenix.talkingfriends.ad;

public interface AdInterfaces {

    /**
     * Handed to an ad manager that reports back to its owner.
     */
    interface AdManagerCallback {
    }
}
