package com.ixtenix.funnetworks.exceptions;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import com.ixtenix.funnetworks.AppConfig;
import com.ixtenix.funnetworks.tracker.EventTracker;
import com.ixtenix.funnetworks.util.Logger;
import com.ixtenix.funnetworks.util.Util;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;

/**
 * The app's default uncaught exception handler. It saves the trace to the file "stack.trace";
 * the next start reports it (checkAndShowStackTrace). An EngineException is only saved; anything
 * else lets the callback save what it must and goes on to the previous handler.
 */
public class TopExceptionHandler implements Thread.UncaughtExceptionHandler {

    private static final String TAG = TopExceptionHandler.class.getSimpleName();
    private static final String TRACE_FILE = "stack.trace";

    private final OnTopExceptionCallback callback;
    private final Context context;
    private final Thread.UncaughtExceptionHandler previousHandler;
    private Activity activity;

    public TopExceptionHandler(OnTopExceptionCallback callback, Context context) {
        this.callback = callback;
        this.context = context;
        previousHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        StringWriter trace = new StringWriter();
        throwable.printStackTrace(new PrintWriter(trace));
        try {
            Util.saveData(context, TRACE_FILE, trace.toString());
        } catch (IOException e) {
            Logger.error(TAG, "Stack trace writing error: " + e.getMessage());
        }
        if (!(throwable instanceof EngineException)) {
            callback.safelyCloseAndFinish();
            if (previousHandler != null) {
                previousHandler.uncaughtException(thread, throwable);
            }
        }
    }

    /**
     * Reports a saved trace as an event, shows it in development builds and deletes it. Keeps the
     * activity for sendLogs.
     */
    public void checkAndShowStackTrace(Activity activity) {
        this.activity = activity;
        try {
            String trace = Util.retrieveData(context, TRACE_FILE);
            if (trace == null) {
                return;
            }
            EventTracker eventTracker = EventTracker.getInstance(activity);
            eventTracker.addEvent("stack-trace", "debug", false, "data", trace);
            eventTracker.publishEvents();
            if (AppConfig.DEVEL) {
                new AlertDialog.Builder(activity).setTitle("Stack trace").setMessage(trace)
                        .setPositiveButton(android.R.string.ok, null).show();
            }
            Util.saveData(context, TRACE_FILE, null);
        } catch (IOException e) {
            Logger.error(TAG, "Stack trace reading error: " + e.getMessage());
        }
    }

    /**
     * Starts an e-mail chooser; the attachments (paths in the app's files or cache folder) go as
     * content URIs of the app's file provider.
     */
    public void sendLogs(String recipientEmail, String subject, String body, String[] attachments, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        intent.setType("message/rfc822");
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{recipientEmail});
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, body);
        ArrayList<Uri> streams = new ArrayList<>();
        if (attachments != null) {
            for (String path : attachments) {
                streams.add(FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", new File(path)));
            }
        }
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, streams);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivityForResult(Intent.createChooser(intent, subject), requestCode);
    }
}
