package com.ixtenix.promo.news;

/**
 * Hears what {@link NewsPlugin} reports about auto and manual news.
 */
public interface OnNewsPluginController {

    void onAutoNewsReady(boolean ready);

    void onAutoNewsPending(boolean pending);

    /**
     * @param btnImage the cached button image's path, "default" for the bundled button, or null
     *                 when there is no manual news
     */
    void onManualNewsBtnUpdate(String btnImage, String btnEffect);

    void onManualNewsReady(String btn);

    void onNewsClosed(boolean manualNewsClosed);

    /**
     * @return {@code true} if the stored auto news state is to be cleared on start
     */
    boolean onAutoNewsResetOnStart();
}
