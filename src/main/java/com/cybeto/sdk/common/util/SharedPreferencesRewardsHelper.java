package com.cybeto.sdk.common.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Counts the rewards given per offer and campaign; a reward counts as given once it was given
 * as often as the cap allows (at least once).
 */
public class SharedPreferencesRewardsHelper {

    private static final String PREF_NAME = "Bee7RewardsConf";

    private SharedPreferences prefs;
    private int impressionsCap;

    public SharedPreferencesRewardsHelper(Context context, int impressionsCap) {
        this.prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        this.impressionsCap = impressionsCap;
    }

    public void saveGivenRewardKey(String appOfferId, long campaignId) {
        String key = getKey(appOfferId, campaignId);
        prefs.edit().putInt(key, prefs.getInt(key, 0) + 1).apply();
    }

    public boolean hasBeenRewardAlreadyGiven(String appOfferId, long campaignId) {
        return prefs.getInt(getKey(appOfferId, campaignId), 0) >= Math.max(1, impressionsCap);
    }

    private static String getKey(String appOfferId, long campaignId) {
        return appOfferId + "_" + campaignId;
    }
}
