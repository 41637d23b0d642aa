/*
 * Starts the app as a walkthrough and prints what it shows, without asserting on it. A local
 * backend is started and the three "Bee7_BackendUrl_" preferences are pointed at it.
 * LauncherActivity is launched and the intent it starts is followed into UnityPlayerActivity.
 * After the bridge monitors are named, the run waits for a grid event and for a manual news button
 * path, then prints the visible view tree and every message logged under the "Unity" tag before
 * shutting down.
 */
package com.ixtenix.talkingtomjetski2;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixtenix.TestSupport;
import com.ixtenix.backend.BackendServer;
import com.ixtenix.o7sdk.O7SDK;
import com.ixtenix.talkingfriends.event.EventBus;
import com.welletec.o7bridge.ADC;
import com.welletec.o7bridge.AGM;
import com.welletec.o7bridge.CFC;
import com.welletec.o7bridge.CPC;
import com.welletec.o7bridge.PHC;
import com.welletec.o7bridge.PRC;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the app as its hosts would: Android launches LauncherActivity and follows its intent,
 * Unity names its message receivers. Run with `mvn -q test -Dtest=LaunchApp`.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {

    @Test
    public void launch() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        BackendServer server = TestSupport.backend(context);
        // i runs from 0 to 2 inclusive, writing the keys ending in _0, _1 and _2.
        for (int i = 0; i <= 2; i++) {
            context.getSharedPreferences("Bee7CommConf", Context.MODE_PRIVATE).edit()
                    .putString("Bee7_BackendUrl_" + i, server.getUrl()).commit();
        }
        final boolean[] gridReady = new boolean[1];
        // Either of the two ids sets the flag, so the wait below ends whichever one is posted.
        EventBus.getInstance().addListener(-1100, (id, data) -> gridReady[0] = true);
        EventBus.getInstance().addListener(-1101, (id, data) -> gridReady[0] = true);

        Intent launch = new Intent(context, LauncherActivity.class).putExtra("launched_from", "README");
        Activity launcher = Robolectric.buildActivity(LauncherActivity.class, launch).setup().get();
        Intent next = shadowOf(launcher).getNextStartedActivity();
        System.out.println("LauncherActivity started " + next.getComponent().getShortClassName()
                + " with extras " + next.getExtras());

        // The player is built from the launcher's own started intent, so its extras, such as
        // "launched_from", reach it as they would on a device.
        ActivityController<UnityPlayerActivity> player = Robolectric.buildActivity(UnityPlayerActivity.class, next);
        player.setup();
        // Every bridge class is given the same monitor name before the waits, so messages sent
        // while the grid loads are included.
        ADC.setMonitor("O7Bridge");
        AGM.setMonitor("O7Bridge");
        CFC.setMonitor("O7Bridge");
        CPC.setMonitor("O7Bridge");
        PHC.setMonitor("O7Bridge");
        PRC.setMonitor("O7Bridge");
        TestSupport.await(() -> gridReady[0]);
        // The grid's news images are fetched after it.
        TestSupport.await(() -> O7SDK.getManualNewsButtonPath() != null);

        System.out.println("Screen:");
        print(player.get().getWindow().getDecorView(), "  ");
        System.out.println("Unity was sent:");
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            System.out.println("  " + item.msg);
        }
        // The player is shut down before the server, so no request is cut off by the server
        // stopping while the activity is alive.
        player.pause().stop().destroy();
        server.stop();
    }

    private static void print(View view, String indent) {
        // A view that is not visible is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        // Each line shows the class, the laid-out width and height, and the text for a TextView,
        // indented two more spaces per level.
        System.out.println(indent + view.getClass().getSimpleName() + " " + view.getWidth() + "x" + view.getHeight() + text);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
