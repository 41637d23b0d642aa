/*
 * Callback for a chosen offer, with its result object, whether a video started and where the start
 * came from.
 */
package com.cybeto.gamewall.interfaces;

import com.cybeto.sdk.publisher.Publisher;
import com.cybeto.sdk.publisher.appoffer.AppOffer;

public interface OnOfferClickListener {

    void onOfferClick(AppOffer appOffer, Object appOfferWithResult, boolean videoStarted,
            Publisher.AppOfferStartOrigin appOfferStartOrigin);
}
