/*
 * Covers app start under Robolectric in four tests. LauncherActivity hands its intent on to
 * UnityPlayerActivity, and the player activity is set up with its lifecycle ids posted on
 * EventBus. Back is consumed while a wait overlay is shown, and a stack trace saved in one run is
 * POSTed at the next start. Tests that need the backend start one through TestSupport and stop it
 * at the end.
 */
package com.ixtenix.talkingtomjetski2;

import static com.ixtenix.TestSupport.await;
import static com.ixtenix.TestSupport.received;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.InputEvent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.ixtenix.TestSupport;
import com.ixtenix.backend.BackendServer;
import com.ixtenix.o7sdk.O7SDK;
import com.ixtenix.talkingfriends.event.EventBus;
import com.unity3d.player.UnityPlayer;
import com.welletec.o7bridge.CFC;
import com.welletec.o7bridge.PHC;
import com.welletec.o7bridge.RLY;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void launcherPassesItsExtrasToThePlayerOrToTheRunningOne() {
        Intent launch = new Intent(context, LauncherActivity.class).putExtra("deep", "link");
        LauncherActivity root = Robolectric.buildActivity(LauncherActivity.class, launch).setup().get();
        // As the task root, the launcher starts the player activity with NEW_TASK, CLEAR_TASK and
        // NO_ANIMATION and copies its extras.
        Intent started = shadowOf(root).getNextStartedActivity();
        assertEquals(UnityPlayerActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("link", started.getStringExtra("deep"));
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION,
                started.getFlags());

        ActivityController<LauncherActivity> second = Robolectric.buildActivity(LauncherActivity.class, launch);
        // When it is not the task root, the launcher finishes itself and passes its extras to the
        // running player, UnityPlayer.currentActivity, instead of starting another one.
        shadowOf(second.get()).setIsTaskRoot(false);
        second.create();
        assertTrue(second.get().isFinishing());
        assertEquals("link", UnityPlayer.currentActivity.getIntent().getStringExtra("deep"));
    }

    @Test
    public void playerActivityJoinsTheSdkAndBridgesAndFiresItsLifecycle() throws Exception {
        BackendServer server = TestSupport.backend(context);
        List<Integer> fired = new ArrayList<>();
        List<Intent> intentSeen = new ArrayList<>();
        // Each listener appends the id it receives, so the list shows which lifecycle ids fire and
        // in what order.
        for (int id : new int[] {-1, -2, -3, -4, -6, -12, -13, -50}) {
            EventBus.getInstance().addListener(id, (eventId, data) -> fired.add(eventId));
        }
        ActivityController<UnityPlayerActivity> controller = Robolectric.buildActivity(UnityPlayerActivity.class);
        // The -13 listener captures the activity's intent at the moment that event fires.
        EventBus.getInstance().addListener(-13, (eventId, data) -> intentSeen.add(controller.get().getIntent()));
        UnityPlayerActivity activity = controller.setup().get();
        assertSame(activity, UnityPlayer.currentActivity);
        ViewGroup content = activity.findViewById(android.R.id.content);
        View enclosure = content.getChildAt(0);
        // The player view is not placed directly in the content view: it sits in an enclosure that
        // is the content view's first child.
        assertSame(enclosure, activity.mUnityPlayer.getParent());
        assertTrue(activity.mUnityPlayer instanceof UnityPlayerWithInputAgent);
        CFC.setMonitor("Backend");
        // The backend configuration message reaches Unity after an asynchronous fetch, so it is
        // polled.
        await(() -> TestSupport.unity().contains("Backend.BackendConfiguration(0)"));

        Intent next = new Intent("again");
        controller.pause().stop().restart().resume().newIntent(next).pause().stop().destroy();
        // Setup gives -3, -1, -50, pause and stop give -2, -4, and restart with resume gives -12,
        // -3, -1, so -50 appears only once. newIntent gives -13, then pause, stop and destroy give
        // -2, -4, -6.
        assertEquals(List.of(-3, -1, -50, -2, -4, -12, -3, -1, -13, -2, -4, -6), fired);
        // During -13 the activity still holds its old intent, while afterwards getIntent returns
        // the new one, so the event fires before the intent is replaced.
        assertNotSame(next, intentSeen.get(0));
        assertSame(next, activity.getIntent());
        server.stop();
    }

    @Test
    public void backIsConsumedByAShownWaitOverlayAndOtherKeysReachUnity() {
        UnityPlayerActivity activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        List<InputEvent> unity = new ArrayList<>();
        activity.mUnityPlayer = new UnityPlayerWithInputAgent(activity, activity.mInputAgent) {
            @Override
            public boolean injectEvent(InputEvent event) {
                unity.add(event);
                return true;
            }
        };
        // Points the backend at a loopback address so that the subscription below doesn't reach a
        // real host; idling the main looper then runs the UI work it posted before any key is
        // sent.
        TestSupport.setBackend(activity, "http://127.0.0.1:9");
        PHC.subscribeToPushNotifications();
        shadowOf(activity.getMainLooper()).idle();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // Back returns true and the injected Unity player receives nothing.
        assertTrue(activity.dispatchKeyEvent(back));
        assertTrue(unity.isEmpty());

        KeyEvent volume = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP);
        // The volume key goes to Unity, and the back key sent after it reaches Unity as well, as
        // the final list shows.
        activity.dispatchKeyEvent(volume);
        activity.dispatchKeyEvent(back);
        assertEquals(List.of(volume, back), unity);
    }

    @Test
    public void aTraceSavedInOneRunIsReportedAtTheNextStart() throws Exception {
        Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        // This first run has no backend set up, so the trace is only saved, and the activity is
        // not finished by it.
        RLY.O7SDK_saveAndSendStackTrace("NullReferenceException", "at Race.Update()");
        assertFalse(UnityPlayer.currentActivity.isFinishing());

        BackendServer server = TestSupport.backend(context);
        // A second start with a backend sends the saved trace, which is awaited in a POST to
        // /events.
        Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        await(() -> received(server, "POST /events", "NullReferenceException"));
        server.stop();
    }
}
