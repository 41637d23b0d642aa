package com.ixtenix.o7sdk;

/**
 * Hears the news events of {@link O7CrossPromo}.
 */
public interface O7CrossPromoController {

    void onAutoNewsReady(boolean ready);

    void onManualNewsReady(boolean ready);

    void onAutoNewsClosed();

    void onManualNewsClosed();
}
