/*
 * Listener type passed to AppOffer.getDefaultIconBitmap; it declares no methods.
 */
package com.cybeto.sdk.publisher.appoffer;

public interface AppOfferDefaultIconListener {
}
