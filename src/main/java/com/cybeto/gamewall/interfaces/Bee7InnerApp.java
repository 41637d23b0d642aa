package com.cybeto.gamewall.interfaces;

import android.content.Context;

import com.cybeto.sdk.publisher.appoffer.AppOffer;

/**
 * An item of the game itself on the game wall: a timed reward or a vault opened with keys.
 */
public interface Bee7InnerApp extends AppOffer {

    boolean isReward();

    boolean isVault();

    boolean isOpened();

    boolean isActive();

    int getAmount();

    int currentKeys();

    int requiredKeys();

    /** Seconds left until the reward or the vault is ready. */
    int getRemainingTime();

    /** When the remaining time was taken, in epoch milliseconds. */
    long getTimeStamp();

    void setCoolDownT(long coolDownMillis);

    void setRewardCollected(Context context);

    void checkAndSetActive(Context context);
}
