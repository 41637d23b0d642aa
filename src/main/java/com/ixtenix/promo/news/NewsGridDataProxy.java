package com.ixtenix.promo.news;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixtenix.funnetworks.util.Log;
import com.ixtenix.o7sdk.GridHelper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Date;

/**
 * The grid as news sees it. The news part ("pc.nC") is kept with the time it last changed; data is
 * fresh when that time is after the news timestamp (when news was last shown).
 */
public class NewsGridDataProxy {

    private static final String TAG = NewsGridDataProxy.class.getSimpleName();
    private static final String NEWS_DATA_PREF_KEY = "NewsGridDataProxy.NewsData";
    private static final String DATA_TIME_PREF_KEY = "NewsGridDataProxy.DataTime";
    private static final String NEWS_TIME_PREF_KEY = "NewsGridDataProxy.NewsTime";

    private final SharedPreferences prefs;

    public NewsGridDataProxy(Context context) {
        prefs = context.getSharedPreferences("NewsGridDataProxy", Context.MODE_PRIVATE);
    }

    /**
     * @return the grid, or null when there is none
     */
    public JSONObject getData() {
        String grid = GridHelper.getInstance().getGridFileContents();
        if (grid == null) {
            return null;
        }
        try {
            JSONObject dataJ = new JSONObject(grid);
            JSONObject pcDataJ = dataJ.optJSONObject("pc");
            String newsData = String.valueOf(pcDataJ != null ? pcDataJ.opt("nC") : null);
            if (!newsData.equals(prefs.getString(NEWS_DATA_PREF_KEY, null))) {
                prefs.edit().putString(NEWS_DATA_PREF_KEY, newsData)
                        .putLong(DATA_TIME_PREF_KEY, System.currentTimeMillis()).commit();
            }
            return dataJ;
        } catch (JSONException e) {
            Log.e(TAG, "Grid parsing error: " + e.getMessage());
            return null;
        }
    }

    public Date getDataTimestamp() {
        return new Date(prefs.getLong(DATA_TIME_PREF_KEY, 0));
    }

    public boolean isDataFresh() {
        return getDataTimestamp().after(new Date(prefs.getLong(NEWS_TIME_PREF_KEY, 0)));
    }

    public void updateNewsTimestamp(Date newsTimestamp) {
        prefs.edit().putLong(NEWS_TIME_PREF_KEY, newsTimestamp.getTime()).commit();
    }

    public void clear() {
        prefs.edit().clear().commit();
    }
}
