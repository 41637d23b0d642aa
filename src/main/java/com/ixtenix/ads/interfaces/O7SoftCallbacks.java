package com.ixtenix.ads.interfaces;

/**
 * Asks the game to pause while a full page ad shows and to resume when it closes.
 */
public interface O7SoftCallbacks {

    void softPause(O7AdInfo info);

    void softResume(O7AdInfo info);
}
