/*
 * Base for ad managers; constructing one writes the ad library version into FunNetworks and sets
 * its build name to core.
 */
package com.ixtenix.talkingfriends.ad;

import android.app.Activity;

import com.ixtenix.funnetworks.FunNetworks;

abstract class CommonAdManager {

    CommonAdManager(AdInterfaces.AdManagerCallback adManagerCallback, int idActiveAd, int idInactiveAd) {
        FunNetworks.LIBRARY_VERSION = AdVersions.LIBRARY_VERSION;

        FunNetworks.setBuild("core");
    }

    public static void setAgeGateUserGender(Activity activity, int gender) {}

}
