/*
 * Stores an app id and an open id passed in through the interface setters and returns them from
 * static getters. All fields are static, so every instance shares the same values. Init must run
 * before onExit, which uses the saved activity.
 */
package com.bradedex.demand;

import android.app.Activity;
import android.util.Log;

import com.ixtenix.talkingfriends.event.EventBus;

public class BradedexRealize implements BradedexInterface{
	private static String mAppId = "9";
	private static String mOpenId = "";
	private static Activity mActivity = null;
	
	public static void Init(Activity activity){
		mActivity = activity;
	}
	
	@Override
	public void AppId(String appId) {
		mAppId = appId;
	}
	
	@Override
	public void OpenId(String openId) {
		Log.e("realize", "----反射openid ： " + openId);
		mOpenId = openId;
	}

	/**
	 * Returns the open id, the same value as UnitygetOpenid.
	 */
	public static String UnitygetAppkey(){
		return mOpenId;
	}
	
	public static String UnitygetAppid(){
		Log.e("realize", "----Unity 调用 UnitygetAppid： ");
		return mAppId;
	}

	public static String UnitygetOpenid(){
		Log.e("realize", "----Unity 调用 UnitygetOpenid： ");
		return mOpenId;
	}
	public static void onExit(){
		// If Init was never called, mActivity is still null and this call throws a
		// NullPointerException.
		mActivity.runOnUiThread(new Runnable() {
            public void run() {
        		Log.e("realize", "------------退出调用 ");
                EventBus.getInstance().fireEvent(-10);
            }
        });
		
	}
}
