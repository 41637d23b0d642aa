package com.bradedex.demand;

/**
 * What the channel hands the app: its app id and the player's open id.
 */
public interface BradedexInterface {

    void AppId(String appId);

    void OpenId(String openId);
}
