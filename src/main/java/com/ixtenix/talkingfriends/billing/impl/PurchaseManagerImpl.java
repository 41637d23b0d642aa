/*
 * Connects the app's purchase flow to the DKPlatform SDK and relays the SDK's JSON callbacks back
 * as purchase states. The constructor starts SDK initialization, registers for two lifecycle
 * events and marks billing ready at once. Once the init callback reports success, the game
 * services are started on the UI thread. A purchase builds a GamePropsInfo from priceList and
 * opens the pay center, and RechargeCallback later maps its status code to a PurchaseState for
 * lastTransaction_iapId. The quit path shows the SDK's exit screen and ends the process on any
 * response.
 */
package com.ixtenix.talkingfriends.billing.impl;

import android.app.Activity;
import android.util.Log;

import com.duoku.platform.single.DKPlatform;
import com.duoku.platform.single.DKPlatformSettings;
import com.duoku.platform.single.callback.IDKSDKCallBack;
import com.duoku.platform.single.item.GamePropsInfo;
import com.ixtenix.talkingfriends.billing.PurchaseManager;
import com.ixtenix.talkingfriends.china.ChinaPurchaseManager;
import com.ixtenix.talkingfriends.event.EventBus;

import org.json.JSONObject;

public class PurchaseManagerImpl extends ChinaPurchaseManager {

    private static final String TAG = PurchaseManagerImpl.class.getName();

    //Baidu params
    private boolean isLandscape = false;


    /**
     * -------------- Init --------------
     */
    public PurchaseManagerImpl(Activity activity, EventBus eventBus) {
        super(activity, eventBus);

        com.ixtenix.funnetworks.util.Log.d(TAG, "BaiduPurchaseManager constructor");

        // Only the exact string "true" switches to landscape; any other value keeps the default
        // portrait setting passed to init.
        if (preferences.is_landscape.equals("true")) isLandscape = true;

        //Initialize Baidu sdk
        DKPlatform.getInstance().init(activity, isLandscape, DKPlatformSettings.SdkMode.SDK_PAY, null, null, null, initCompleteListener);

        // onEvent handles these two events by resuming (-1) and pausing (-2) the SDK statistics.
        eventBus.addListener(-1, this);
        eventBus.addListener(-2, this);

        // Set synchronously, without waiting for the init result, which arrives later in
        // initCompleteListener and does not change this flag.
        isBillingInitialized = true;

        ANALYTICS_BILLING_PARAM_KEY = "baidu";

        initStatistSdk();

    }



    /**
     * Reads function_code from the JSON reply. Only 5001 leads on to initAds; every other code is
     * just logged. If the JSON cannot be parsed or lacks the key, the exception is printed and
     * initAds never runs.
     */
    IDKSDKCallBack initCompleteListener = new IDKSDKCallBack() {

        @Override
        public void onResponse(String arg0) {
            int mFunctionCode = 0;
            try {
                JSONObject json = new JSONObject(arg0);
                mFunctionCode = json.getInt("function_code");
                Log.e(TAG, "Baidu SDK 1 mFunctionCode " + mFunctionCode);

                switch (mFunctionCode) {
                    // SDK initialized successfully
                    case 5001:
                        Log.e(TAG, "Baidu SDK 2 ");
                        // bdgameInit is posted to the activity's UI thread instead of being called
                        // directly from the callback.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                initAds();
                            }
                        });
                        break;
                    default:
                        Log.e(TAG, "Baidu SDK 3 ");
                        Log.d(TAG, "Baidu SDK return code " + mFunctionCode);
                        break;
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    private void initAds() {
        // The reply is only logged, whatever it contains, so nothing here tracks whether this step
        // succeeded.
        DKPlatform.getInstance().bdgameInit(activity, new IDKSDKCallBack() {
            @Override
            public void onResponse(String arg0) {
                Log.d("GameMainActivity", "bggameInit success");
            }
        });
    }



    /**
     * -------------- Billing flow --------------
     */
    @Override
    public void onEvent(int event, Object data){
        // Event -10 shows the exit screen, -2 and -1 pause and resume statistics, and any other
        // event falls through to the base class.
        switch(event){
            case -10:
                quitWithCustomAd();
                break;
            case -2:
                DKPlatform.getInstance().pauseBaiduMobileStatistic(activity);
                break;
            case -1:
                DKPlatform.getInstance().resumeBaiduMobileStatistic(activity);
                break;
            default: super.onEvent(event, data); break;
        }
    }


    //------------------------------------------------------------------------------------------------------------------
    //BUY
    //------------------------------------------------------------------------------------------------------------------
    @Override
    public boolean buy(String iapId){
        return buy(iapId, null);
    }
    @Override
    public boolean buy(String iapId, String developerPayload){
        // The base class's return value is ignored; this override always returns true once the pay
        // center is opened.
        super.buy(iapId, developerPayload);

        // iapId needs an entry in priceList with bdId, price and name values, which fill the
        // GamePropsInfo; the fourth argument is always an empty string.
        GamePropsInfo gamePropsInfo = new GamePropsInfo(priceList.get(iapId).get("bdId"), priceList.get(iapId).get("price"), priceList.get(iapId).get("name"), "");
        gamePropsInfo.setThirdPay("qpfangshua");

        // The outcome is not known here; it arrives later through RechargeCallback.
        DKPlatform.getInstance().invokePayCenterActivity(activity, gamePropsInfo, null, null, null, null, null, RechargeCallback);
        return true;
    }

    /**
     * Maps function_status_code to a state for lastTransaction_iapId: 3010 gives PURCHASED, 3011
     * and 3015 give ERROR, and 3012 or any other code gives CANCELED. Each report is posted to the
     * UI thread. If the reply cannot be parsed, the exception is printed and no state change is
     * reported at all.
     */
    IDKSDKCallBack RechargeCallback = new IDKSDKCallBack() {
        @Override
        public void onResponse(String arg0) { // 使用支付中心购买道具回调
            com.ixtenix.funnetworks.util.Log.d("RechargeCallback", arg0);
            try {
                JSONObject json = new JSONObject(arg0);
                int mStatusCode = json.getInt("function_status_code");
                switch (mStatusCode) {
                    case 3012:
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                purchaseStateChange(PurchaseManager.PurchaseState.CANCELED, lastTransaction_iapId);
                            }
                        });
                        break;
                    case 3011:
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                purchaseStateChange(PurchaseManager.PurchaseState.ERROR, lastTransaction_iapId);
                            }
                        });
                        break;
                    case 3010:
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                purchaseStateChange(PurchaseManager.PurchaseState.PURCHASED, lastTransaction_iapId);
                            }
                        });
                        break;
                    case 3015:
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                purchaseStateChange(PurchaseManager.PurchaseState.ERROR, lastTransaction_iapId);
                            }
                        });
                        break;
                    default:
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                purchaseStateChange(PurchaseManager.PurchaseState.CANCELED, lastTransaction_iapId);
                            }
                        });
                        break;

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    //------------------------------------------------------------------------------------------------------------------
    //-SHOW CUSTOM QUIT
    //------------------------------------------------------------------------------------------------------------------
    @Override
    public boolean quitWithCustomAd(){
        // Returns true straight away, before the user answers the exit screen. The SDK callback
        // ignores its argument, so any response ends the app.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DKPlatform.getInstance().bdgameExit(activity, new IDKSDKCallBack() {

                    @Override
                    public void onResponse(String arg0) {
                        quitGameDirectly();
                    }
                });
            }
        });

        return true;
    }

    /**
     * The activity is finished first, and then the process is killed, so nothing keeps running
     * after the exit screen.
     */
    private void quitGameDirectly() {
        activity.finish();
        android.os.Process.killProcess(android.os.Process.myPid());
    }


}
