package com.ixtenix.ads.events;

/**
 * The parameters of an ad event.
 */
public class O7EventParams {
}
