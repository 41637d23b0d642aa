/*
 * Adds a flag, an icon effect, a settable icon view and an ad-label switch to the offer contract.
 */
package com.cybeto.sdk.publisher.appoffer;

import android.view.View;

public interface AppOfferV2 extends AppOffer {

    enum FlagType {
    }

    enum IconEffectType {
    }

    FlagType getFlag();

    IconEffectType getIconEffect();

    View getIconLayout();

    void setIconLayout(View iconLayout);

    boolean isShowAdLabel();
}
