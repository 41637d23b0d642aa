package com.ixtenix.o7sdk;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixtenix.funnetworks.util.Logger;
import com.ixtenix.funnetworks.util.Util;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the grid JSON read from the downloaded jsonResponse. It is persisted in the GridHelper
 * preferences and used as the fallback when no fresh grid is read.
 */
public class GridHelper {

    private static final String TAG = GridHelper.class.getSimpleName();

    // Local instance
    private static GridHelper mInstance;

    // Is grid still downloading
    private volatile boolean mGridStillDownloading = false;

    // Contents of the active jsonResponse file (grid)
    private volatile String mGridFileContents;

    // Grid Ready callbacks
    private List<GridHelperCallback> mCallbackArray;

    // Singleton
    public static GridHelper getInstance() {
        if (mInstance == null) {
            mInstance = new GridHelper();
        }
        return mInstance;
    }

    // Getters

    /**
     * Returns the grid.
     *
     * @return the grid as a string
     */
    public String getGridFileContents() {
        return mGridFileContents;
    }

    /**
     * Waits for a running grid download to finish, falls back to the stored grid if none
     * was read and notifies the registered callbacks if a grid is available.
     *
     * @param context caller context
     */
    void onGridReady(final Context context) {

        new Thread(new Runnable() {

            @Override
            public void run() {
                boolean gridAvailable = false;
                try {
                    // Polls every 300 ms until the download thread clears the flag. An interrupt
                    // lands in the catch below, and then no callbacks run.
                    while (mGridStillDownloading) {
                        Thread.sleep(300);
                    }

                    if (mGridFileContents == null) {
                        // no grid read yet, use the stored one
                        SharedPreferences prefs = context.getSharedPreferences("GridHelper", Context.MODE_PRIVATE);
                        mGridFileContents = prefs.getString("GridHelperGridJson", null);
                    }

                    gridAvailable = mGridFileContents != null;
                    if (!gridAvailable) Logger.debug(TAG, "Grid was not available.");
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.debug(TAG, "Grid file reading error: " + e.getMessage());
                }

                if (gridAvailable && mCallbackArray != null && mCallbackArray.size() > 0) {
                    // Callbacks are notified only if a grid is available, on this background thread.
                    for (GridHelperCallback callback : mCallbackArray) {
                        callback.onGridReady();
                    }
                }
            }

        }).start();

    }

    /**
     * Reads the downloaded grid on a background thread and stores it in the preferences.
     *
     * @param context caller context
     */
    void onGridDownloaded(final Context context) {
        // Set before the thread starts, so an onGridReady call right after this waits for the read
        // instead of falling back to the stored grid.
        mGridStillDownloading = true;

        new Thread(new Runnable() {

            @Override
            public void run() {
                boolean gridAvailable = false;
                try {
                    // Get the grid
                    mGridFileContents = Util.retrieveData(context, "jsonResponse");
                    gridAvailable = mGridFileContents != null;

                    if (gridAvailable) {
                        Logger.debug(TAG, "Grid file was read successfully.");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.debug(TAG, "Grid file reading error: " + e.getMessage());
                }
                // Only a non-null grid is stored, so a failed read keeps the previous stored copy
                // for onGridReady. commit() writes synchronously on this background thread.
                if (gridAvailable) {
                    SharedPreferences prefs = context.getSharedPreferences("GridHelper", Context.MODE_PRIVATE);
                    prefs.edit().putString("GridHelperGridJson", mGridFileContents).commit();
                }
                // Cleared after a failed read too, so onGridReady stops waiting.
                mGridStillDownloading = false;
            }
        }).start();

    }

    void registerGridHelperCallback(GridHelperCallback callback) {
        if (mCallbackArray == null) {
            mCallbackArray = new ArrayList<GridHelperCallback>();
        }
        // Registering the same callback twice keeps one entry, so it is notified once per
        // onGridReady.
        if (!mCallbackArray.contains(callback)) {
            mCallbackArray.add(callback);
        }
    }

    /**
     * Grid helper callback
     */
    public interface GridHelperCallback {
        /**
         * Called when grid was loaded.
         */
        void onGridReady();
    }
}
