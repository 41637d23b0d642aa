/*
 * Stand-in for the channel's pay and game-centre platform (com.duoku.platform.single.DKPlatform),
 * a billing service that is not rebuilt here. Initialisation answers success, the pay centre
 * always answers unpaid (cancelled), exit is confirmed at once, and the statistic calls only keep
 * state.
 */
package com.duoku.platform.single;

import android.app.Activity;
import android.content.Context;

import com.duoku.platform.single.callback.IDKSDKCallBack;
import com.duoku.platform.single.item.GamePropsInfo;

public class DKPlatform {

    private static DKPlatform instance = new DKPlatform();

    private boolean statisticRunning;

    protected DKPlatform() {
    }

    public static DKPlatform getInstance() {
        return instance;
    }

    public void init(Activity activity, boolean isLandscape, DKPlatformSettings.SdkMode mode,
                     Object p1, Object p2, Object p3, IDKSDKCallBack callBack) {
        callBack.onResponse("{\"function_code\":5001}");
    }

    public void bdgameInit(Activity activity, IDKSDKCallBack callBack) {
        callBack.onResponse("{\"function_code\":5001}");
    }

    public void invokePayCenterActivity(Context context, GamePropsInfo info, Object p1, Object p2,
                                        Object p3, Object p4, Object p5, IDKSDKCallBack callBack) {
        callBack.onResponse("{\"function_status_code\":3012}");
    }

    public void bdgameExit(Activity activity, IDKSDKCallBack callBack) {
        callBack.onResponse("{}");
    }

    public void pauseBaiduMobileStatistic(Context context) {
        statisticRunning = false;
    }

    public void resumeBaiduMobileStatistic(Context context) {
        statisticRunning = true;
    }
}
