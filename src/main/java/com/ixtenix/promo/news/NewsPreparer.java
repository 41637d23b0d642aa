/*
 * Caches a news item's creative and button images as files named after its id, downloading them on
 * a shared executor and posting a completion callback to the main thread. Callers set the data,
 * reporter, pool and cache path, then call init before prepare, because init builds both file
 * paths from the id and the folder. A failed creative download reports and never runs the
 * callback; a missing or failed button leaves the bundled button in use.
 */
package com.ixtenix.promo.news;

import android.os.Handler;
import android.os.Looper;

import com.ixtenix.funnetworks.util.Log;
import com.ixtenix.funnetworks.util.MyHttpResponse;
import com.ixtenix.funnetworks.util.RESTClient;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.ExecutorService;

/**
 * Downloads a news item's creative and button images into the cache folder on the image handler
 * pool. Without a button image the bundled one ("default") is used.
 */
public class NewsPreparer {

    private static final String TAG = NewsPreparer.class.getSimpleName();
    private static final int TIMEOUT = 10000;

    private NewsData newsData;
    private NewsEventReporter eventReporter;
    private ExecutorService imageHandlerPool;
    private String cacheDirPath;
    private File creativeFile;
    private File buttonFile;

    public void setNewsData(NewsData newsData) {
        this.newsData = newsData;
    }

    public void setEventReporter(NewsEventReporter eventReporter) {
        this.eventReporter = eventReporter;
    }

    public void setImageHandlerPool(ExecutorService imageHandlerPool) {
        this.imageHandlerPool = imageHandlerPool;
    }

    public void setCacheDirPath(String cacheDirPath) {
        this.cacheDirPath = cacheDirPath;
    }

    public void init() {
        creativeFile = new File(cacheDirPath, newsData.id + "-creative");
        buttonFile = new File(cacheDirPath, newsData.id + "-button");
    }

    /**
     * Runs onDone on the main thread once the creative is cached; a failed download reports and
     * ends there.
     */
    public void prepare(final Runnable onDone) {
        imageHandlerPool.execute(new Runnable() {
            @Override
            public void run() {
                if (!download(newsData.creativeUrl, creativeFile)) {
                    return;
                }
                // The button is optional: with no URL or a failed download, buttonFile becomes
                // null so getButtonPath answers "default", and the callback still runs.
                if (newsData.buttonUrl == null || !download(newsData.buttonUrl, buttonFile)) {
                    buttonFile = null;
                }
                // Posted to the main looper, so onDone runs on the main thread whichever pool
                // thread did the downloads.
                new Handler(Looper.getMainLooper()).post(onDone);
            }
        });
    }

    public String getCreativePath() {
        // Valid only after init; the file holds the image only once prepare has finished the
        // creative download.
        return creativeFile.getPath();
    }

    /**
     * @return the cached button image's path, or "default"
     */
    public String getButtonPath() {
        return (buttonFile != null) ? buttonFile.getPath() : "default";
    }

    private boolean download(String url, File file) {
        try {
            MyHttpResponse response = RESTClient.getResponse(url, null, RESTClient.RequestType.GET, null, null, TIMEOUT, null);
            try {
                // Any status outside 200–299 (for example 404, since 404 / 100 is 4) becomes an
                // IOException and takes the same logging and reporting path as a network failure.
                if (response.getResponseCode() / 100 != 2) {
                    throw new IOException("status " + response.getResponseCode());
                }
                InputStream in = response.getResponse();
                OutputStream out = new FileOutputStream(file);
                try {
                    byte[] buffer = new byte[4096];
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                    }
                } finally {
                    out.close();
                }
            } finally {
                // Closed whether the copy succeeded or threw.
                response.closeConnection();
            }
            return true;
        } catch (IOException e) {
            Log.e(TAG, "Download of " + url + " failed: " + e.getMessage());
            eventReporter.onDownloadFailed(newsData, url);
            return false;
        }
    }
}
