/*
 * Names the two kinds of offer that an app offer reports through getOfferType.
 */
package com.cybeto.sdk.publisher;

public class FrequencyCappingConfiguration {

    public enum OfferType {
        EXTERNAL, CROSS_PROMO
    }
}
