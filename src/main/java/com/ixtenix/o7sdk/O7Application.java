package com.ixtenix.o7sdk;

import android.app.Application;

import com.ixtenix.funnetworks.exceptions.OnTopExceptionCallback;
import com.ixtenix.funnetworks.exceptions.TopExceptionHandler;
import com.ixtenix.funnetworks.tracker.EventTracker;

/**
 * <p>Application class that provides global access
 * to application startup time and {@link TopExceptionHandler}.</p>
 */
public class O7Application extends Application {

    private static TopExceptionHandler topExceptionHandler;
    /**
     * Set when the class is initialised, so it marks when the class loaded rather than when
     * onCreate ran.
     */
    public static final long startupTime = System.currentTimeMillis();

    @Override
    public void onCreate() {
        super.onCreate();
        // Stays null until onCreate runs. On a crash, the callback ends the tracking session using
        // the application context.
        topExceptionHandler = new TopExceptionHandler(new OnTopExceptionCallback() {
            @Override
            public void safelyCloseAndFinish() {
                EventTracker.sessionEndFailSafe(O7Application.this.getApplicationContext());
            }
        }, this);
    }

    /**
     * Returns {@link TopExceptionHandler} bear in mind this instance only exists
     * if Application is our {@link O7Application}.
     *
     * @return {@link TopExceptionHandler}
     */
    public static TopExceptionHandler getTopExceptionHandler() {
        return topExceptionHandler;
    }
}
