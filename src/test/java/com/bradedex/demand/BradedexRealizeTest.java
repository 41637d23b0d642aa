/*
 * Checks that the ids given to a BradedexRealize channel come back from its static getters, with
 * the app-key getter returning the open id. It also checks that onExit, called off the main
 * thread, reaches EventBus listeners of id -10 only once the main looper runs.
 */
package com.bradedex.demand;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.ixtenix.talkingfriends.event.EventBus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class BradedexRealizeTest {

    @Test
    public void channelIdsAndExit() throws Exception {
        BradedexInterface channel = new BradedexRealize();
        channel.AppId("42");
        channel.OpenId("player-1");
        assertEquals("42", BradedexRealize.UnitygetAppid());
        assertEquals("player-1", BradedexRealize.UnitygetOpenid());
        assertEquals("player-1", BradedexRealize.UnitygetAppkey());

        AtomicReference<Thread> heardOn = new AtomicReference<>();
        // EventBus calls a listener on whichever thread fires, so the recorded thread shows where
        // the event was fired.
        EventBus.getInstance().addListener(-10, (id, data) -> heardOn.set(Thread.currentThread()));
        BradedexRealize.Init(Robolectric.buildActivity(Activity.class).setup().get());
        Thread caller = new Thread(BradedexRealize::onExit);
        caller.start();
        caller.join();
        // The caller thread has finished, yet nothing has been heard, so the event was posted to
        // the main looper rather than fired at once.
        assertNull(heardOn.get());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Looper.getMainLooper().getThread(), heardOn.get());
    }
}
