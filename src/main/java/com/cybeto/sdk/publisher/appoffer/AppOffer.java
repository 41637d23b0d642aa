/*
 * Declares what the game wall reads from one offer: its id and campaign, a two-value state that
 * update changes, settable priorities, localized texts, icon lookups, video and creative settings,
 * scores and frequency-capping figures, and last-played timestamps that need a Context. The
 * methods carry no bodies, so how each value is produced lies with the implementing class.
 */
package com.cybeto.sdk.publisher.appoffer;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.cybeto.sdk.publisher.FrequencyCappingConfiguration;

import java.net.URL;

import org.json.JSONObject;

/**
 * An offer shown on the game wall; the wall's caller hands them in.
 */
public interface AppOffer {

    /**
     * The two values that update takes and getState returns.
     */
    enum State {
        NOT_CONNECTED, CONNECTED
    }

    enum IconUrlSize {
        SMALL
    }

    String getId();

    long getCampaignId();

    boolean isValid(long campaignId);

    boolean isHidden();

    boolean update(State state);

    State getState();

    int getPriority();

    void setPriority(int priority);

    int getOrPriority();

    void setOrPriority(int orPriority);

    String getLocalizedName();

    String getLocalizedShortName();

    String getLocalizedDescription();

    URL getIconUrl(IconUrlSize iconUrlSize);

    Drawable getIconDrawable();

    /**
     * Returns nothing, so whatever this produces must reach the caller through the given listener.
     */
    void getDefaultIconBitmap(Context context, IconUrlSize iconUrlSize, AppOfferDefaultIconListener appOfferDefaultIconListener);

    boolean showVideoButton();

    double getScore();

    double getAdjScore();

    int getImpCnt();

    double getImpProb();

    FrequencyCappingConfiguration.OfferType getOfferType();

    double getFreqCapProbImpForIdx(int idx);

    boolean isShowGameWallTitle();

    JSONObject toJson();

    String getVideoUrl();

    String getCreativeUrl();

    int getVideoReward();

    boolean isInnerApp();

    void startInnerApp();

    long getLastPlayedTimestamp(Context context);

    void updateLastPlayedTimestamp(Context context);

    boolean showUserRatings();

    double getUserRating();

    boolean getTestMode();
}
