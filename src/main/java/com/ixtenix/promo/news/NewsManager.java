package com.ixtenix.promo.news;

import android.content.Context;

import com.ixtenix.funnetworks.util.Log;
import com.ixtenix.funnetworks.util.Util;

import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Base of the news managers: keeps the current {@link NewsContext} and its ready state, which it
 * reports to the {@link NewsPlugin}, and has its images cached in the "news" cache folder.
 */
public abstract class NewsManager {

    protected final String TAG = getClass().getSimpleName();

    private Context context;
    private NewsPlugin plugin;
    private NewsEventReporter newsEventReporter;
    private NewsGridDataProxy newsGridDataProxy;
    private ExecutorService imageHandlerPool;
    private String cacheDirPath;
    private NewsContext currentNewsContext;
    private boolean newsReady;

    public void setUp(Context context, NewsPlugin plugin, NewsEventReporter newsEventReporter) {
        this.context = context;
        this.plugin = plugin;
        this.newsEventReporter = newsEventReporter;
    }

    public void init() {
        File cacheDir = new File(context.getCacheDir(), "news");
        cacheDir.mkdirs();
        cacheDirPath = cacheDir.getPath();
        newsGridDataProxy = new NewsGridDataProxy(context);
        imageHandlerPool = Executors.newFixedThreadPool(2);
    }

    /**
     * Builds the news from the grid, when there is one.
     */
    public void onGridReady() {
        JSONObject dataJ = newsGridDataProxy.getData();
        if (dataJ != null) {
            initNewsData(dataJ, newsGridDataProxy.getDataTimestamp(), newsGridDataProxy.isDataFresh());
        }
    }

    protected abstract void initNewsData(JSONObject dataJ, Date dataTimestamp, boolean fresh);

    /**
     * @return the news item, its URLs resolved against the backend URL, or null when there is none
     */
    protected NewsData parseNewsData(JSONObject newsDataJ) {
        if (newsDataJ == null) {
            return null;
        }
        try {
            NewsData newsData = Util.JSONStringToObj(newsDataJ.toString(), NewsData.class);
            newsData.creativeUrl = resolve(newsData.creativeUrl);
            newsData.buttonUrl = resolve(newsData.buttonUrl);
            newsData.clickUrl = resolve(newsData.clickUrl);
            return newsData;
        } catch (Exception e) {
            Log.e(TAG, "News data parsing error: " + e.getMessage());
            return null;
        }
    }

    private String resolve(String url) throws IOException {
        return (url != null && url.length() > 0) ? Util.getBackendUrl(context, url) : null;
    }

    protected boolean validateNewsData(NewsData newsData) {
        return newsData.id != null && newsData.creativeUrl != null && newsData.clickUrl != null;
    }

    protected void prepareNewsCreatives(final NewsContext newsContext) {
        newsContext.getPreparer().prepare(new Runnable() {
            @Override
            public void run() {
                if (newsContext == currentNewsContext) {
                    plugin.onManualNewsBtnUpdate(newsContext.getPreparer().getButtonPath());
                    onNewsReady(newsContext, null);
                }
            }
        });
    }

    /**
     * Called on the main thread when the news images are cached.
     */
    protected abstract void onNewsReady(NewsContext eventNewsContext, String pauseExtraInfo);

    /**
     * The auto news was shown: it is no longer ready.
     */
    protected void onNewsDone(NewsContext eventNewsContext) {
        setNewsReady(eventNewsContext, false, true);
    }

    /**
     * Acts only on the current context and reports a change to the plugin when withEvent is set.
     */
    protected boolean setNewsReady(NewsContext eventNewsContext, boolean newNewsReady, boolean withEvent) {
        if (eventNewsContext != currentNewsContext || newNewsReady == newsReady) {
            return false;
        }
        newsReady = newNewsReady;
        Log.v(TAG, "News set to ready: " + newsReady);
        if (withEvent) {
            plugin.onAutoNewsReady(newsReady);
        }
        return true;
    }

    /**
     * Drops the current news, auto and manual.
     */
    public void clear(boolean hard) {
        setNewsReady(currentNewsContext, false, true);
        currentNewsContext = null;
        plugin.onManualNewsBtnUpdate(null);
    }

    public void clearPrefs() {
        newsGridDataProxy.clear();
    }

    public Context getContext() {
        return context;
    }

    public NewsContext getCurrentNewsContext() {
        return currentNewsContext;
    }

    protected void setCurrentNewsContext(NewsContext currentNewsContext) {
        this.currentNewsContext = currentNewsContext;
    }

    public String getCacheDirPath() {
        return cacheDirPath;
    }

    protected NewsEventReporter getNewsEventReporter() {
        return newsEventReporter;
    }

    protected NewsGridDataProxy getNewsGridDataProxy() {
        return newsGridDataProxy;
    }

    protected ExecutorService getImageHandlerPool() {
        return imageHandlerPool;
    }
}
