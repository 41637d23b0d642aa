/*
 * Library version string that CommonAdManager writes into FunNetworks.
 */
package com.ixtenix.talkingfriends.ad;

public interface AdVersions {

    String LIBRARY_VERSION = "12.2.34";

}
