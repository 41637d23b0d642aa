/*
 * Application base that installs MultiDex, copies BuildConfig build flags into AppConfig and then
 * picks an ad provider for the build's ChannelAd value. The constructor fills dimensionList, and
 * onCreate looks the channel up there, loads the matching class by reflection and registers the
 * new instance with this application. Any failure in that lookup is logged and swallowed, so the
 * app starts without a provider.
 */
package com.ixtenix.talkingtomjetski2;

import android.content.Context;
import android.support.multidex.MultiDex;
import android.util.Log;

import com.ixtenix.funnetworks.AppConfig;
import com.ixtenix.o7sdk.O7Application;
import com.ixtenix.talkingfriends.ad.BaseProvider;

import java.util.HashMap;
import java.util.Map;

public class FatApp extends O7Application {
    protected final Map<String,String> dimensionList = new HashMap<>();
    private BaseProvider provider;

    /**
     * Keys are ChannelAd values. Values are simple class names in com.ixtenix.talkingfriends.ad
     * and must match those classes exactly.
     */
    public FatApp() {
        dimensionList.put("oppoad", "OppoAdProvider");
        dimensionList.put("jinkead", "BradedexAdProvider");
        dimensionList.put("xiaomiad", "XiaomiAdProvider");
        dimensionList.put("baiduad", "BaiduAdProvider");
        dimensionList.put("ad360", "Ad360Provider");
        dimensionList.put("gioneead", "GioneeadProvider");
        dimensionList.put("lenovoad", "LenovoProvider");
        dimensionList.put("ucad", "UcadProvider");
        dimensionList.put("noad", "NoAdProvider");
        dimensionList.put("vivoad", "VivoAdProvider");
        dimensionList.put("ucjinkead", "UcjinkeadProvider");
    }

    @Override
    protected void attachBaseContext(Context base){
        super.attachBaseContext(base);
        // Installed right after the base context is attached so classes in secondary dex files can
        // load before onCreate runs.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Application.onCreate runs before any activity's onCreate, so activities such as
        // UnityPlayerActivity already see these AppConfig values.
        AppConfig.RC = BuildConfig.RC;
        AppConfig.DEVEL = BuildConfig.DEBUG;
        AppConfig.BUILD_TYPE = BuildConfig.BUILD_TYPE;
        AppConfig.BUILD_VENDOR = BuildConfig.VENDOR;
        try {
            String dimension = BuildConfig.ChannelAd;
            String provideName = dimensionList.get(dimension);
            Log.e("LCAO", "Application create dimension: " + dimension + " using provider: " + provideName);
            // For example ChannelAd "noad" maps to NoAdProvider, giving
            // com.ixtenix.talkingfriends.ad.NoAdProvider; an unmapped key yields a name ending in
            // "null", and the resulting ClassNotFoundException lands in the catch below.
            Class<?> clazz = Class.forName("com.ixtenix.talkingfriends.ad."+provideName);
            provider = (BaseProvider)clazz.newInstance();
            provider.setAdType(true,true,true);
            provider.register(this);
        }catch (Exception e){
            Log.e("LCAO", "Exception happen when set AD provider: " + e);
        }
    }
}
