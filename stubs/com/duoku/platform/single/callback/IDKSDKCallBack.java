/*
 * Stand-in for the channel's pay platform (com.duoku.platform.single): its JSON answer callback.
 */
package com.duoku.platform.single.callback;

public interface IDKSDKCallBack {

    void onResponse(String response);
}
