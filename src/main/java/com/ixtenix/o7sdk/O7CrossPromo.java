package com.ixtenix.o7sdk;

import android.app.Activity;

import com.ixtenix.funnetworks.tracker.EventTracker;
import com.ixtenix.funnetworks.util.Util;
import com.ixtenix.promo.news.NewsPlugin;
import com.ixtenix.promo.news.OnNewsPluginController;

/**
 * <p>Manager class wrapping {@link NewsPlugin} and handling
 * auto and manual news operations.</p>
 * <p>Events are passed to the given {@link O7CrossPromoController}.</p>
 */
public class O7CrossPromo implements OnNewsPluginController {

    protected final String TAG = getClass().getSimpleName();

    protected final Activity activity;
    protected final NewsPlugin newsPlugin;
    protected final EventTracker eventTracker;
    protected O7CrossPromoController crossPromoController;

    /**
     * At most one of these is true at a time, because each show method checks both before opening.
     */
    protected boolean autoNewsShowing;
    protected boolean manualNewsShowing;

    protected boolean autoNewsReady;
    protected boolean manualNewsReady;
    protected String manualNewsButtonPath;

    protected O7CrossPromo(Activity activity, EventTracker eventTracker, O7CrossPromoController crossPromoController) {
        this.activity = activity;
        this.eventTracker = eventTracker;
        this.crossPromoController = crossPromoController;

        newsPlugin = new NewsPlugin(this.activity);
        // Without a controller the plugin is not initialised. eventTracker is only dereferenced in
        // this branch, so it may be null when the controller is null.
        if (this.crossPromoController != null) {
            newsPlugin.initNews(this, this.eventTracker.getBQTracker());
        }

    }

    /**
     * Handles operations required when {@link Activity#onResume()} is called.
     */
    protected void onResume() {
        newsPlugin.onAppResume();
    }


    /**
     * Handles operations required when {@link Activity#onPause()} is called.
     */
    protected void onPause() {
        newsPlugin.onAppPause(false);
    }


    /**
     * Handles operations required when {@link Activity#onDestroy()} is called.
     */
    protected void onDestroy() {
        newsPlugin.onAppPause(true);
    }


    /**
     * Handles operations required when {@link Activity#onBackPressed()} is called.
     *
     * @return {@code true} if {@link NewsPlugin} processed the call. It's up to the
     * Activity that called this method to determine the proper action to
     * be taken if this method returns {@code false}.
     */
    protected boolean onBackPressed() {
        return newsPlugin.onBackPressed();
    }


    /**
     * Handles operations required when grid is loaded/ready.
     */
    protected void onGridReady() {
        newsPlugin.onGridReady();
    }

    /**
     * Returns if auto news is ready to be shown.
     *
     * @return {@code true} if auto news is ready to be shown
     */
    protected boolean isAutoNewsReady() {
        return autoNewsReady;
    }


    /**
     * Returns if manual news is ready to be shown.
     *
     * @return {@code true} if manual news is ready to be shown
     */
    protected boolean isManualNewsReady() {
        return manualNewsReady;
    }


    /**
     * Displays auto news.
     *
     * @return {@code true} if auto news was shown (if it was successful)
     */
    protected boolean showAutoNews() {
        boolean ok = false;

        if (autoNewsReady && Util.isOnline(activity)) {
            // Only one news view at a time. A call while either view is showing returns false
            // without opening anything.
            if (!(autoNewsShowing || manualNewsShowing)) {
                newsPlugin.openAutoNews();

                // Cleared only by onNewsClosed with manualNewsClosed false.
                autoNewsShowing = true;
                ok = true;
            }
        }

        return ok;
    }


    /**
     * Displays manual news.
     *
     * @return {@code true} if manual news was shown (if it was successful)
     */
    protected boolean showManualNews() {
        boolean ok = false;

        if (manualNewsReady && Util.isOnline(activity)) {
            if (!(autoNewsShowing || manualNewsShowing)) {
                newsPlugin.openManualNews();

                manualNewsShowing = true;
                ok = true;
            }
        }

        return ok;
    }

    /**
     * Returns manual news button image path.
     *
     * @return path as string
     */
    protected String getManualNewsButtonPath() {
        return manualNewsButtonPath;
    }


    /**
     * Handles operations required by {@link OnNewsPluginController} interface
     */
    @Override
    public void onAutoNewsReady(boolean ready) {
        autoNewsReady = ready;
        if (crossPromoController != null) {
            crossPromoController.onAutoNewsReady(autoNewsReady);
        }
    }


    @Override
    public void onAutoNewsPending(boolean pending) {
        //left empty
    }


    @Override
    public void onManualNewsBtnUpdate(String btnImage, String btnEffect) {
        // A null or empty image means no manual news, and the path becomes null.
        manualNewsReady = (btnImage != null && btnImage.length() > 0);

        if (manualNewsReady) {
            // The literal "default" is stored as an empty path, so callers get "" rather than null
            // while manual news is ready.
            if ("default".equals(btnImage)) {
                manualNewsButtonPath = "";
            } else {
                manualNewsButtonPath = btnImage;
            }
        } else {
            manualNewsButtonPath = null;
        }

        if (crossPromoController != null) {
            crossPromoController.onManualNewsReady(manualNewsReady);
        }
    }


    @Override
    public void onManualNewsReady(String btn) {
        //left empty
    }


    @Override
    public void onNewsClosed(boolean manualNewsClosed) {
        // The flag picks which showing state to clear. The other one stays set.
        if (manualNewsClosed) {
            manualNewsShowing = false;
        } else {
            autoNewsShowing = false;
        }

        if (crossPromoController != null) {
            if (manualNewsClosed) {
                crossPromoController.onManualNewsClosed();
            } else {
                crossPromoController.onAutoNewsClosed();
            }
        }
    }


    /**
     * Asks the controller whether auto news should be reset on start.
     *
     * @return the value of an {@link O7CrossPromoControllerExtended} controller, {@code false} otherwise.
     */
    @Override
    public boolean onAutoNewsResetOnStart() {
        // Only an extended controller is asked. A plain or missing controller means no reset.
        if (crossPromoController != null && crossPromoController instanceof O7CrossPromoControllerExtended) {
            return ((O7CrossPromoControllerExtended) crossPromoController).onAutoNewsResetOnStart();
        } else {
            return false;
        }
    }
}
