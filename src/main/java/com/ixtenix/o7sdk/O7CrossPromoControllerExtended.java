package com.ixtenix.o7sdk;

/**
 * A controller that also decides whether auto news is reset on start.
 */
public interface O7CrossPromoControllerExtended extends O7CrossPromoController {

    boolean onAutoNewsResetOnStart();
}
