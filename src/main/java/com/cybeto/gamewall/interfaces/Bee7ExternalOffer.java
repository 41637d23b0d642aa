package com.cybeto.gamewall.interfaces;

import android.graphics.drawable.Drawable;

import com.cybeto.sdk.publisher.appoffer.AppOfferV2;

/**
 * An offer from outside the cross-promotion backend (e.g. a native ad) shown as a game wall unit.
 */
public interface Bee7ExternalOffer extends AppOfferV2 {

    interface OfferCallback {
    }

    String getAdBody();

    Drawable getIcon();

    String getName();

    OfferCallback getOfferCallback();

    String getCtaText();
}
