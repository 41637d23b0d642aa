/*
 * Collects events in memory and sends them to the backend in batches. The constructor reloads the
 * saved queue, and getInstance hands out one tracker per application context. addEvent appends
 * under the lock on queue. publishEvents passes work to a single background thread, where publish
 * snapshots the queue, posts it and then rewrites the file. addEvent never writes the file, so
 * sessionEndFailSafe is how events are kept without a publish.
 */
package com.ixtenix.funnetworks.tracker;

import android.content.Context;

import com.ixtenix.funnetworks.util.Logger;
import com.ixtenix.funnetworks.util.MyHttpResponse;
import com.ixtenix.funnetworks.util.RESTClient;
import com.ixtenix.funnetworks.util.Util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Queue of events, kept in the file "eventQueue". publishEvents sends the whole queue as one JSON
 * array POSTed to <backendUrl>/events in the background; a 2xx answer drops the sent events, any
 * other outcome keeps them for the next publish.
 */
public class EventTracker {

    private static final String TAG = EventTracker.class.getSimpleName();
    private static final String QUEUE_FILE = "eventQueue";
    private static final int TIMEOUT = 10000;

    private static EventTracker instance;

    private final Context context;
    /**
     * Every access outside the constructor is synchronized on the list itself, because callers and
     * the publisher thread share it.
     */
    private final List<JSONObject> queue = new ArrayList<>();
    // One publish at a time, in order.
    private final ExecutorService publisher = Executors.newSingleThreadExecutor();

    private EventTracker(Context context) {
        this.context = context;
        try {
            // If reading or parsing fails partway, the events added before the failure stay queued
            // and the exception is only logged.
            String saved = Util.retrieveData(context, QUEUE_FILE);
            if (saved != null) {
                JSONArray events = new JSONArray(saved);
                for (int i = 0; i < events.length(); i++) {
                    queue.add(events.getJSONObject(i));
                }
            }
        } catch (Exception e) {
            Logger.error(TAG, "Event queue reading error: " + e.getMessage());
        }
    }

    /**
     * One tracker per application.
     */
    public static synchronized EventTracker getInstance(Context context) {
        Context application = context.getApplicationContext();
        // A tracker built from another context object is replaced by a new one that reloads from
        // the file. Events the old tracker held only in memory are not carried over.
        if (instance == null || instance.context != application) {
            instance = new EventTracker(application);
        }
        return instance;
    }

    /**
     * Writes the queue at once, e.g. before a crash ends the app.
     */
    public static void sessionEndFailSafe(Context context) {
        getInstance(context).save();
    }

    /**
     * News reports its events through this same queue.
     */
    public EventTracker getBQTracker() {
        return this;
    }

    /**
     * Queues an event; params are key/value pairs, a null value drops its key.
     */
    public void addEvent(String eid, String gid, boolean isInventoryOrPrefetch, String... params) {
        JSONObject event = new JSONObject();
        try {
            event.put("eid", eid);
            event.put("gid", gid);
            event.put("ts", System.currentTimeMillis());
            event.put("inventory", isInventoryOrPrefetch);
            // Params are read two at a time, so an odd trailing key is skipped: ("a","1","b")
            // stores only a=1. A key such as "ts" replaces the field set above, because it is put
            // later.
            for (int i = 0; i + 1 < params.length; i += 2) {
                event.put(params[i], params[i + 1]);
            }
        } catch (JSONException e) {
            Logger.error(TAG, "Event error: " + e.getMessage());
        }
        synchronized (queue) {
            queue.add(event);
        }
    }

    public void publishEvents() {
        publisher.execute(new Runnable() {
            @Override
            public void run() {
                publish();
            }
        });
    }

    private void publish() {
        List<JSONObject> events;
        synchronized (queue) {
            // The copy lets the network call run without holding the lock; events added meanwhile
            // are not part of this batch.
            events = new ArrayList<>(queue);
        }
        if (events.isEmpty()) {
            return;
        }
        try {
            MyHttpResponse response = RESTClient.getResponse(Util.getBackendUrl(context, "events"),
                    new JSONArray(events).toString(), RESTClient.RequestType.POST, null, null, TIMEOUT,
                    Collections.singletonMap("Content-Type", "application/json"));
            int status = response.getResponseCode();
            response.closeConnection();
            // Integer division selects the 2xx range. For example, 204/100 = 2 counts as accepted,
            // while 302/100 = 3 does not, since redirects are not followed.
            if (status / 100 == 2) {
                synchronized (queue) {
                    // Removes only the objects that were sent, so events queued during the request
                    // wait for the next publish.
                    queue.removeAll(events);
                }
            } else {
                Logger.error(TAG, "Events not accepted: " + status);
            }
        } catch (IOException e) {
            Logger.error(TAG, "Events publishing error: " + e.getMessage());
        }
        // Runs after both success and failure, so the file is rewritten with whatever remains
        // after this attempt.
        save();
    }

    private void save() {
        synchronized (queue) {
            try {
                Util.saveData(context, QUEUE_FILE, new JSONArray(queue).toString());
            } catch (IOException e) {
                Logger.error(TAG, "Event queue writing error: " + e.getMessage());
            }
        }
    }
}
