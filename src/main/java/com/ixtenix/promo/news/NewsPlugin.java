package com.ixtenix.promo.news;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.ixtenix.funnetworks.tracker.EventTracker;
import com.ixtenix.promo.news.auto.AutoNewsEventReporter;
import com.ixtenix.promo.news.auto.AutoNewsManager;
import com.ixtenix.talkingfriends.event.EventBus;
import com.ixtenix.talkingfriends.event.EventListener;

import java.util.Date;

/**
 * Runs an {@link AutoNewsManager} over the grid's news, counts sessions, reports ready, pending,
 * closed and the manual news button to its {@link OnNewsPluginController}, and shows news as a
 * dialog of its creative whose tap views the click URL.
 */
public class NewsPlugin implements EventListener {

    private static final String SESSION_PREFS = "NewsHelper.Session";
    private static final String SESSION_ID_PREF_KEY = "NewsHelper.Session.Id";
    private static final String SESSION_TIME_PREF_KEY = "NewsHelper.Session.Time";
    // A pause at least this long starts a new session.
    private static final long SESSION_TIMEOUT = 30 * 60 * 1000;

    private final Activity activity;
    private OnNewsPluginController controller;
    private AutoNewsManager autoNewsManager;
    private String manualNewsBtn;
    private Dialog newsDialog;

    public NewsPlugin(Activity activity) {
        this.activity = activity;
    }

    public void initNews(OnNewsPluginController controller, EventTracker tracker) {
        this.controller = controller;
        updateSession(true);
        EventBus.getInstance().addListener(-24, this);

        autoNewsManager = new AutoNewsManager();
        autoNewsManager.setUp(activity, this, new AutoNewsEventReporter(tracker));
        autoNewsManager.setClearNewsShown(controller.onAutoNewsResetOnStart());
        autoNewsManager.init();
    }

    /**
     * May run on any thread; the news is built on the main thread.
     */
    public void onGridReady() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (autoNewsManager != null) {
                    autoNewsManager.onGridReady();
                }
            }
        });
    }

    public void onAppResume() {
        if (autoNewsManager != null && updateSession(false)) {
            autoNewsManager.onNewSession();
        }
    }

    public void onAppPause(boolean finishing) {
        if (autoNewsManager != null) {
            updateSession(false);
        }
    }

    public boolean onBackPressed() {
        if (newsDialog == null) {
            return false;
        }
        newsDialog.dismiss();
        return true;
    }

    /**
     * Shows the auto news, which marks it shown, with the time, and done.
     */
    public void openAutoNews() {
        NewsContext newsContext = autoNewsManager.getCurrentNewsContext();
        showNews(newsContext, false);
        autoNewsManager.setNewsShown(newsContext, true);
        autoNewsManager.setLastNewsShownTime(new Date());
        ((NewsManager) autoNewsManager).onNewsDone(newsContext);
    }

    public void openManualNews() {
        showNews(autoNewsManager.getCurrentNewsContext(), true);
    }

    @Override
    public void onEvent(int eventId, Object eventData) {
        controller.onAutoNewsPending((Boolean) eventData);
    }

    void onAutoNewsReady(boolean ready) {
        controller.onAutoNewsReady(ready);
    }

    /**
     * Reports a changed button: the cached image's path, "default", or null for no manual news.
     */
    void onManualNewsBtnUpdate(String btn) {
        if (btn == null ? manualNewsBtn != null : !btn.equals(manualNewsBtn)) {
            manualNewsBtn = btn;
            controller.onManualNewsBtnUpdate(btn, null);
        }
    }

    private void showNews(NewsContext newsContext, final boolean manual) {
        final NewsData newsData = newsContext.getData();
        ImageView creative = new ImageView(activity);
        creative.setImageBitmap(BitmapFactory.decodeFile(newsContext.getPreparer().getCreativePath()));
        creative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(newsData.clickUrl)));
            }
        });

        newsDialog = new Dialog(activity);
        newsDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        newsDialog.setContentView(creative);
        newsDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                newsDialog = null;
                controller.onNewsClosed(manual);
            }
        });
        newsDialog.show();
    }

    /**
     * Keeps the session's last active time. A new session starts at start (none on the first run,
     * whose ID stays 0) and after a pause of SESSION_TIMEOUT.
     *
     * @return {@code true} if a new session started
     */
    private boolean updateSession(boolean start) {
        SharedPreferences prefs = activity.getSharedPreferences(SESSION_PREFS, Context.MODE_PRIVATE);
        long now = System.currentTimeMillis();
        boolean newSession = prefs.contains(SESSION_TIME_PREF_KEY)
                && (start || now - prefs.getLong(SESSION_TIME_PREF_KEY, 0) >= SESSION_TIMEOUT);

        SharedPreferences.Editor editor = prefs.edit().putLong(SESSION_TIME_PREF_KEY, now);
        if (newSession) {
            editor.putInt(SESSION_ID_PREF_KEY, prefs.getInt(SESSION_ID_PREF_KEY, 0) + 1);
        }
        editor.commit();
        return newSession;
    }
}
