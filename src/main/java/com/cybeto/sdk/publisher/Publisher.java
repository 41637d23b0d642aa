package com.cybeto.sdk.publisher;

import com.cybeto.sdk.publisher.appoffer.AppOffersModel;

/**
 * The publisher that the game wall's caller hands to the wall's units.
 */
public interface Publisher {

    enum AppOfferStartOrigin {
        DEFAULT_BTN, DEFAULT_VIDEO_BTN
    }

    AppOffersModel getAppOffersModel();

    void onVideoFailedEvent(String appOfferId, String errorMessage, boolean videoEnabled);

    void onVideoMuteEvent(String appOfferId, boolean muteOn);

    void onVideoPrequalificationWatched(String appOfferId, int progress, long currentPoints, String origin);

    void onVideoStartEvent(String appOfferId);
}
