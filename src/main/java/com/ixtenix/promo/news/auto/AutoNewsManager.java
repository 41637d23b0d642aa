/*
 * Tracks whether the automatically shown news has been shown, so that cached data already shown is
 * dropped and news is not made ready again in the session it was shown in. The shown flag, the
 * session ID it was shown in and the last shown time live in the private "prefs" file. init loads
 * them and raises the pending flag, then hands over to the base class, and initNewsData turns each
 * data set into a current NewsContext or clears it. When creatives are ready, onNewsReady compares
 * the stored session ID with the current one and either marks news ready or parks the context
 * until onNewSession retries it.
 */
package com.ixtenix.promo.news.auto;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixtenix.funnetworks.util.Log;
import com.ixtenix.promo.news.NewsContext;
import com.ixtenix.promo.news.NewsData;
import com.ixtenix.promo.news.NewsManager;
import com.ixtenix.promo.news.NewsPreparer;
import com.ixtenix.talkingfriends.event.EventBus;

import java.util.Date;

import org.json.JSONObject;

public class AutoNewsManager extends NewsManager {

    /**
     * Key of the boolean shown flag; setNewsShown writes it, fresh data removes it, and every
     * clearing path here removes it.
     */
    private final String NEWS_SHOWN_PREF_KEY = "AutoNewsManager.News.Shown";
    private final String NEWS_LAST_SHOWN_SESSION_ID_PREF_KEY =
            "AutoNewsManager.News.LastShownSessionId";
    private final String NEWS_LAST_SHOWN_TIME_PREF_KEY =
            "AutoNewsManager.News.LastShownTime";

    private SharedPreferences prefs;
    /**
     * Session ID read from NewsHelper.Session when news was last shown; 0 means none is recorded,
     * which onNewsReady reports as the first session.
     */
    private int lastNewsShownSessionId;
    /**
     * Epoch when nothing is stored; setLastNewsShownTime only moves it forward.
     */
    private Date lastNewsShownTime;
    /**
     * Only resetNewsShown reads this, and init calls that, so it has effect only if set before
     * init.
     */
    private boolean clearNewsShown;
    /**
     * Changed only through setNewsPending, which fires event -24 on each change.
     */
    private boolean isNewsPending;
    /**
     * Context whose ready state was deferred because its session had already shown news;
     * onNewSession retries it, and it is cleared when set ready or on clear.
     */
    private NewsContext sessionNewsReadyContext;

    @Override
    public void init() {
        Log.d(TAG, "Initing...");

        prefs = getContext().getSharedPreferences("prefs", Context.MODE_PRIVATE);

        // Runs before the loads below, so a requested reset makes them read the defaults, 0 and
        // the epoch.
        resetNewsShown();

        lastNewsShownSessionId = prefs.getInt(NEWS_LAST_SHOWN_SESSION_ID_PREF_KEY, 0);
        lastNewsShownTime =
                new Date(prefs.getLong(NEWS_LAST_SHOWN_TIME_PREF_KEY, new Date(0).getTime()));

        // Passing the current context makes the identity check in setNewsPending pass; pending
        // flips from false to true and -24 fires before the base class init runs.
        setNewsPending(getCurrentNewsContext(), true, true);

        super.init();

        Log.d(TAG, String.format("Done, cache=%s, lastShownSessionId=%d, lastShownTime=%s",
                getCacheDirPath(), lastNewsShownSessionId, lastNewsShownTime));
    }

    @Override
    protected void initNewsData(
            JSONObject dataJ, Date dataTimestamp, boolean fresh) {
        Log.d(TAG, String.format("Initing news data (timestamp=%s, fresh=%b)...",
                dataTimestamp, fresh));

        NewsData newsData;
        boolean newsAlreadyShown;

        // Without fresh data an existing context is kept as is; a new context is built only for
        // fresh data or when none exists yet.
        if (!fresh && getCurrentNewsContext() != null) {
            Log.d(TAG, "News data already inited (no fresh data)");
        } else {
            // For fresh data this removes any shown flag and returns false. Example: after a
            // restart with cached data, fresh=false, no context and flag true gives true, so the
            // data is cleared.
            newsAlreadyShown = checkAndHandleNewsAlreadyShown(fresh);
            if (newsAlreadyShown) {
                clear(false);

            } else {
                newsData = null;
                // The payload sits at pc.nC; a missing pc leaves newsData null, and a null or
                // invalid result clears without touching stored shown state.
                JSONObject pcDataJ = dataJ.optJSONObject("pc");
                if (pcDataJ != null) {
                    newsData = parseNewsData(pcDataJ.optJSONObject("nC"));
                }

                if (newsData == null) {
                    clear(false);

                } else {
                    if (!validateNewsData(newsData)) {
                        clear(false);

                    } else {
                        // The preparer shares the manager's reporter, image pool and cache
                        // directory and is inited before being wrapped in the context.
                        NewsPreparer newsPreparer = new NewsPreparer();
                        newsPreparer.setNewsData(newsData);
                        newsPreparer.setEventReporter(getNewsEventReporter());
                        newsPreparer.setImageHandlerPool(getImageHandlerPool());
                        newsPreparer.setCacheDirPath(getCacheDirPath());
                        newsPreparer.init();

                        setCurrentNewsContext(new NewsContext(newsData, newsPreparer));
                        // A new context starts not ready but pending; readiness comes later
                        // through onNewsReady.
                        setNewsReady(getCurrentNewsContext(), false, true);
                        setNewsPending(getCurrentNewsContext(), true, true);

                        Log.d(TAG, "News data valid: " + newsData);

                        prepareNewsCreatives(getCurrentNewsContext());
                    }
                }
            }
        }
    }

    @Override
    public void clear(boolean hard) {
        if (hard) {
            // A hard clear forgets the shown session and time in memory and in prefs, so the next
            // onNewsReady compares against 0.
            lastNewsShownSessionId = 0;
            lastNewsShownTime = new Date(0);

            SharedPreferences.Editor prefsEditor = prefs.edit();
            prefsEditor.remove(NEWS_SHOWN_PREF_KEY);
            prefsEditor.remove(NEWS_LAST_SHOWN_SESSION_ID_PREF_KEY);
            prefsEditor.remove(NEWS_LAST_SHOWN_TIME_PREF_KEY);
            prefsEditor.commit();
        }

        super.clear(hard);

        // Runs after super.clear, so pending is lowered for whatever context the base class leaves
        // current, firing -24 only if it was pending.
        sessionNewsReadyContext = null;
        setNewsPending(getCurrentNewsContext(), false, true);
    }


    @Override
    public void clearPrefs() {
        // Removes the same three keys as a hard clear but leaves lastNewsShownSessionId and
        // lastNewsShownTime in memory until the next init.
        super.clearPrefs();

        SharedPreferences.Editor prefsEditor = prefs.edit();
        prefsEditor.remove(NEWS_SHOWN_PREF_KEY);
        prefsEditor.remove(NEWS_LAST_SHOWN_SESSION_ID_PREF_KEY);
        prefsEditor.remove(NEWS_LAST_SHOWN_TIME_PREF_KEY);
        prefsEditor.commit();
    }

    /**
     * Re-runs onNewsReady with null pause info for a deferred context; with none stored it does
     * nothing.
     */
    public void onNewSession() {
        if (sessionNewsReadyContext != null) {
            // Retry setting the news ready in the new session
            onNewsReady(sessionNewsReadyContext, null);
        }
    }

    /**
     * Returns true only when the shown flag is set and no new data is available, after reporting
     * through AutoNewsEventReporter, so in that case the news reporter has to be of that type.
     */
    private boolean checkAndHandleNewsAlreadyShown(boolean newDataAvailable) {
        boolean result = false;

        if (prefs.getBoolean(NEWS_SHOWN_PREF_KEY, false)) {
            boolean removeNewsShownInfo = false;

            if (newDataAvailable) {
                removeNewsShownInfo = true;
            }

            if (removeNewsShownInfo) {
                SharedPreferences.Editor prefsEditor = prefs.edit();
                prefsEditor.remove(NEWS_SHOWN_PREF_KEY);
                prefsEditor.commit();

            } else {
                Log.d(TAG, "This news has already been shown");

                ((AutoNewsEventReporter) getNewsEventReporter()).onNewsAlreadyShown();

                result = true;
            }
        }

        return result;
    }

    /**
     * Persists the ID and returns true only when it differs; stored 3 and passed 3 writes nothing.
     */
    private boolean setNewsLastShownSessionId(int sessionId) {
        boolean result = false;

        if (sessionId != lastNewsShownSessionId) {
            lastNewsShownSessionId = sessionId;
            prefs.edit().putInt(NEWS_LAST_SHOWN_SESSION_ID_PREF_KEY,
                    lastNewsShownSessionId).commit();

            Log.v(TAG, "Last news shown session ID set to: " + sessionId);

            result = true;
        }

        return result;
    }

    @Override
    protected void onNewsDone(NewsContext eventNewsContext) {
        // Pending is lowered before the base class handles completion, and only if the finished
        // context is still current.
        setNewsPending(eventNewsContext, false, true);

        super.onNewsDone(eventNewsContext);
    }

    @Override
    protected void onNewsReady(NewsContext eventNewsContext, String pauseExtraInfo) {
        // Reported on every call, including each retry from onNewSession.
        getNewsEventReporter().onNewsReady(eventNewsContext.getData(), pauseExtraInfo);

        // Wait for the next session to set news as ready
        SharedPreferences sharedPref = getContext().
                getSharedPreferences("NewsHelper.Session", Context.MODE_PRIVATE);
        // A missing session ID reads as 0, so with nothing shown yet both sides are 0 and the skip
        // is reported as first-session.
        int sessionId = sharedPref.getInt("NewsHelper.Session.Id", 0);
        // Example: news shown in session 5 and still in session 5 defers; after onNewSession in
        // session 6, 6 differs from 5 and news is set ready.
        if (sessionId == lastNewsShownSessionId) {
            // Save context for use in onNewSession()
            sessionNewsReadyContext = eventNewsContext;

            boolean firstSession = (lastNewsShownSessionId == 0);
            Log.i(TAG, String.format("Cannot set news to ready on %s session (ID=%d)",
                    firstSession ? "first" : "same", lastNewsShownSessionId));
            getNewsEventReporter().onShowSkip(eventNewsContext,
                    firstSession ? "first-session" : "same-session",
                    false);

        } else {
            sessionNewsReadyContext = null;
            setNewsReady(eventNewsContext, true, true);
        }
    }

    private boolean setNewsPending(NewsContext eventNewsContext,
            boolean newIsNewsPending, boolean withEvent) {
        boolean result = false;

        // Stale contexts and unchanged values are ignored, so -24 fires once per real change and
        // the result says whether it did.
        if (eventNewsContext == getCurrentNewsContext() && newIsNewsPending != isNewsPending) {
            isNewsPending = newIsNewsPending;
            Log.v(TAG, "News set to pending: " + newIsNewsPending);

            if (withEvent) {
                EventBus.getInstance().fireEvent(-24, isNewsPending);
            }

            result = true;
        }

        return result;
    }

    public boolean setNewsShown(NewsContext eventNewsContext, boolean newNewsShown) {
        boolean result = false;

        // Remember the session in which the news was shown
        if (newNewsShown) {
            // The session is recorded even for a stale context; only the flag below depends on the
            // context being current.
            SharedPreferences sharedPref = getContext().
                    getSharedPreferences("NewsHelper.Session", Context.MODE_PRIVATE);
            int sessionId = sharedPref.getInt("NewsHelper.Session.Id", 0);
            setNewsLastShownSessionId(sessionId);
        }

        // If this is an old context, do not set news as shown
        if (eventNewsContext == getCurrentNewsContext()) {
            // Stores the value as given, so false clears the flag that
            // checkAndHandleNewsAlreadyShown reads for the next data set.
            prefs.edit().putBoolean(NEWS_SHOWN_PREF_KEY, newNewsShown).commit();
            Log.v(TAG, "News set as shown: " + newNewsShown);

            result = true;
        }

        return result;
    }

    public boolean setLastNewsShownTime(Date lastNewsShownTime) {
        // The grid proxy is updated on every call, even when the stored time is not.
        getNewsGridDataProxy().updateNewsTimestamp(lastNewsShownTime);

        boolean result = false;

        // Amounts to a strictly-after check: with 1000 ms stored, passing 1000 leaves it and
        // passing 1500 replaces it.
        if (!lastNewsShownTime.before(this.lastNewsShownTime) && !lastNewsShownTime.equals(
                this.lastNewsShownTime)) {
            this.lastNewsShownTime = lastNewsShownTime;
            prefs.edit().putLong(NEWS_LAST_SHOWN_TIME_PREF_KEY, this.lastNewsShownTime.getTime()).commit();

            Log.v(TAG, "Last news shown time set to: " + lastNewsShownTime);

            result = true;
        }

        return result;
    }

    public boolean isNewsPending() {
        return isNewsPending;
    }

    public int getLastNewsShownSessionId() {
        return lastNewsShownSessionId;
    }

    public Date getLastNewsShownTime() {
        return lastNewsShownTime;
    }

    public void setClearNewsShown(boolean clearNewsShown) {
        this.clearNewsShown = clearNewsShown;
    }

    protected void resetNewsShown() {
        // Removes the keys only; in-memory fields are untouched, which is why init calls this
        // before loading them.
        if (clearNewsShown) {
            SharedPreferences.Editor prefsEditor = prefs.edit();
            prefsEditor.remove(NEWS_SHOWN_PREF_KEY);
            prefsEditor.remove(NEWS_LAST_SHOWN_SESSION_ID_PREF_KEY);
            prefsEditor.remove(NEWS_LAST_SHOWN_TIME_PREF_KEY);
            prefsEditor.commit();
        }
    }
}
