/*
 * Drives one handler through its whole life in a started activity. Building it makes it the
 * default uncaught exception handler. An engine exception is only written to the stack.trace file,
 * while any other throwable also runs the close callback and is passed on to the handler that was
 * installed before it. checkAndShowStackTrace then posts the saved trace to a local backend's
 * events endpoint and deletes the file, and sendLogs is expected to start a chooser for a
 * multi-file send with the given request code.
 */
package com.ixtenix.funnetworks.exceptions;

import static com.ixtenix.TestSupport.await;
import static com.ixtenix.TestSupport.received;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.ixtenix.TestSupport;
import com.ixtenix.backend.BackendServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TopExceptionHandlerTest {

    @Test
    public void tracesAreSavedReportedAtTheNextStartAndLogsMailed() throws Exception {
        Activity activity = TestSupport.activity();
        List<Throwable> previous = new ArrayList<>();
        // Installed before the handler is built, so the test can see which throwables the new
        // handler forwards to the earlier default handler.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> previous.add(e));
        // A one-element array lets the lambda count calls to the close callback.
        int[] closed = {0};
        TopExceptionHandler handler = new TopExceptionHandler(() -> closed[0]++, activity.getApplication());
        assertSame(handler, Thread.getDefaultUncaughtExceptionHandler());
        File trace = new File(activity.getFilesDir(), "stack.trace");

        // An engine exception is expected only to be saved, with its message and stack text joined
        // by a newline in the trace file: no close call and no forwarding.
        handler.uncaughtException(Thread.currentThread(), EngineException.getEngineException("boom", "at Engine.Update()"));
        assertEquals(0, closed[0]);
        assertTrue(previous.isEmpty());
        assertTrue(new String(Files.readAllBytes(trace.toPath())).contains("boom\nat Engine.Update()"));

        RuntimeException crash = new RuntimeException("crash");
        // A plain runtime exception is expected to run the close callback once and to reach the
        // earlier handler as the same object.
        handler.uncaughtException(Thread.currentThread(), crash);
        assertEquals(1, closed[0]);
        assertEquals(List.of(crash), previous);

        BackendServer server = TestSupport.backend(activity);
        // Reporting is asynchronous, so the test waits until the backend has logged a POST to
        // /events holding the crash text, and stops the server before checking that the trace file
        // is gone.
        handler.checkAndShowStackTrace(activity);
        await(() -> received(server, "POST /events", "RuntimeException: crash"));
        server.stop();
        assertFalse(trace.exists());

        File log = new File(activity.getFilesDir(), "game.log");
        Files.write(log.toPath(), "log".getBytes());
        handler.sendLogs("dev@example.com", "Logs", "Body", new String[]{log.getPath()}, 9);
        // The request code 9 given to sendLogs must come back on the started activity, and the
        // mail intent rides inside the chooser as its EXTRA_INTENT.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(9, started.requestCode);
        assertEquals(Intent.ACTION_CHOOSER, started.intent.getAction());
        Intent mail = started.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, mail.getAction());
        assertArrayEquals(new String[]{"dev@example.com"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        // Each file path is expected to be turned into a content URI of the app's file provider,
        // not a file URI.
        assertEquals(List.of(Uri.parse("content://com.ixtenix.talkingtomjetski.bd.fileprovider/files/game.log")),
                mail.getParcelableArrayListExtra(Intent.EXTRA_STREAM));
    }
}
