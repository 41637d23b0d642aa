/*
 * Application for this channel build: after FatApp's setup it initializes the channel ad SDK,
 * marks it online and turns its debug mode on.
 */
package com.ixtenix.talkingtomjetski;

import com.duoku.alone.ssp.DuoKuAdSDK;
import com.ixtenix.talkingtomjetski2.FatApp;

public class ChannelApplication extends FatApp {

    @Override
    public void onCreate() {
        super.onCreate();
        DuoKuAdSDK.getInstance().initApplication(this);  // 多酷{渠道商API}
        DuoKuAdSDK.getInstance().setOnline(true,this);
        DuoKuAdSDK.getInstance().setDebug(true);
    }
}
