package com.cybeto.gamewall;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.cybeto.gamewall.interfaces.GamewallHeaderCallbackInterface;
import com.cybeto.gamewall.tasks.GameWallTaskWorkerTask;
import com.cybeto.gamewall.tasks.GameWallTaskWorkerTaskListener;
import com.cybeto.gamewall.views.CustomGameWallHeader;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The game wall: its header, the units that its tasks build, and a notification bar at the
 * bottom.
 */
public class GameWallView extends LinearLayout implements GameWallTaskWorkerTaskListener, GamewallHeaderCallbackInterface {

    /** Guards lastClickTimestamp, which all units share to drop clicks that follow too closely. */
    public static final Object lastClickSync = new Object();
    public static long lastClickTimestamp;

    private static final int NOTIFICATION_HEIGHT_DP = 50;

    // One worker thread, so that units are built and added in the order of their tasks
    private static final ExecutorService worker = Executors.newSingleThreadExecutor();

    private Handler uiHandler = new Handler(Looper.getMainLooper());
    private LinearLayout units;
    private FrameLayout notification;

    public GameWallView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        addView(new CustomGameWallHeader(context, this), LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        ScrollView scrollView = new ScrollView(context);
        units = new LinearLayout(context);
        units.setOrientation(VERTICAL);
        scrollView.addView(units, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        addView(scrollView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));

        notification = new FrameLayout(context);
        notification.setVisibility(GONE);
        addView(notification, LayoutParams.MATCH_PARENT, (int) (NOTIFICATION_HEIGHT_DP * getResources().getDisplayMetrics().density));
    }

    /**
     * Builds a unit with the task off the main thread; the task then hands it to this wall on the
     * main thread.
     */
    public void runTask(final GameWallTaskWorkerTask task) {
        task.setTaskListener(this);
        worker.execute(new Runnable() {
            @Override
            public void run() {
                final Object result = task.doInBackground();
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        task.onPostExecute(result);
                    }
                });
            }
        });
    }

    @Override
    public void OnUnitGenerated(Object unit, LinearLayout.LayoutParams layoutParams, int index, int column) {
        units.addView((View) unit, layoutParams);
    }

    public void toggleNotificationShowing(boolean show) {
        notification.setVisibility(show ? VISIBLE : GONE);
    }
}
