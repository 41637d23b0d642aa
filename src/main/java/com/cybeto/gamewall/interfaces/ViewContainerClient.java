package com.cybeto.gamewall.interfaces;

import android.view.View;

import java.util.Map;

/**
 * Fills the views of an external offer unit with a native ad.
 */
public interface ViewContainerClient {

    void startLoadingNativeAd();

    boolean isNativeAdValid();

    boolean showNativeAdInViews(Map<String, View> views, Map<String, Object> extras);

    void closeNativeAd();
}
