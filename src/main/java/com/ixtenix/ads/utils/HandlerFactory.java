package com.ixtenix.ads.utils;

import android.os.Handler;
import android.os.HandlerThread;

public class HandlerFactory {

    /**
     * @return a Handler on a new HandlerThread named after the class
     */
    public static Handler createHandler(Class<?> clazz) {
        HandlerThread thread = new HandlerThread(clazz.getSimpleName());
        thread.start();
        return new Handler(thread.getLooper());
    }
}
