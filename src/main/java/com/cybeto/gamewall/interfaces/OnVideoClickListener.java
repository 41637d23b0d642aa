/*
 * Callback that VideoComponent calls with the offer when its video completes.
 */
package com.cybeto.gamewall.interfaces;

import com.cybeto.sdk.publisher.appoffer.AppOffer;

public interface OnVideoClickListener {

    void onVideoClick(AppOffer appOffer, Object appOfferWithResult);
}
