/*
 * Runs restore requests against the REST API one at a time on a single background thread and
 * reports each response to Unity as "RestoreResponse". The response callback reads the monitor
 * name under gStatusLock, so setMonitor can change or clear it while requests are pending.
 */
package com.welletec.o7bridge;

import com.ixtenix.o7sdk.O7RestApiCallback;
import com.ixtenix.o7sdk.O7SDK;
import com.unity3d.player.UnityPlayer;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class USC {
    private static String gMonitor;
    private static final Object gStatusLock = new Object();
    /**
     * A single thread, so requests run in submission order and never overlap.
     */
    private static final ExecutorService gPool = Executors.newFixedThreadPool(1);
    
    private static Delegate gDelegate = new Delegate();
    
    private static class Delegate implements O7RestApiCallback {
        @Override
        public void onResponse(int httpResponseStatus, final String httpResponseContent) {
            // Example: status 200 with body {} becomes "200:{}".
            final String message = Integer.toString(httpResponseStatus) + ":" + httpResponseContent;
            UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // With no monitor set, the response is dropped.
                    synchronized (gStatusLock) {
                        if (gMonitor != null)
                            UnityPlayer.UnitySendMessage(gMonitor, "RestoreResponse", message);
                    }
                }
            });
        }
    }
    
    public static void restoreStateForApp(final String endpoint, final String signatureMagic, final String forceOverwriteMode, final String payloadString) {
        gPool.submit(new Runnable() {
            @Override
            public void run() {
                O7SDK.o7RestApi(UnityPlayer.currentActivity, gDelegate, endpoint, payloadString, signatureMagic, forceOverwriteMode);
            }
        });
    }
    
    public static void setMonitor(String s) {
        synchronized (gStatusLock) {
            gMonitor = s;
        }
    }
}
