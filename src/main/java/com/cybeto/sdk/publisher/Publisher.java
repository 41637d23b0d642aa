package com.cybeto.sdk.publisher;

import com.cybeto.sdk.publisher.appoffer.AppOffersModel;

/**
 * The publisher that the game wall's caller hands to the wall's units.
 */
public interface Publisher {

    /**
     * Which offers the publisher asks for; the config request sends value - 1, and nothing for ANY.
     */
    enum AppOffersType {
        ANY(1), CONNECTED(2), NOT_CONNECTED(3);

        private final int value;

        AppOffersType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    enum AppOfferStartOrigin {
        DEFAULT_BTN, DEFAULT_VIDEO_BTN
    }

    AppOffersModel getAppOffersModel();

    void onVideoFailedEvent(String appOfferId, String errorMessage, boolean videoEnabled);

    void onVideoMuteEvent(String appOfferId, boolean muteOn);

    void onVideoPrequalificationWatched(String appOfferId, int progress, long currentPoints, String origin);

    void onVideoStartEvent(String appOfferId);
}
