/*
 * Checks the game wall's show and hide timing on the main looper, where idleFor advances the
 * looper clock by the given time and runs whatever has become due. After showInternal the wall
 * sits in the placeholder, and its third child, the notification, turns visible exactly 500 ms
 * later. Hiding removes the wall, and the placeholder's onViewRemoved then calls hideInternal a
 * second time, so the test also checks that this nested hide does not stop a later show from
 * revealing the notification.
 */
package com.ixtenix.gamewall.publisher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class GWManagerTest {

    private static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void wallShowsItsNotificationHalfASecondAfterShowingAndANestedHideCountsOnce() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        // A one-element array lets the placeholder subclass, which is built before the manager,
        // reach it.
        final GWManager[] manager = new GWManager[1];
        // the caller's placeholder hides the wall again when the wall leaves it
        FrameLayout placeholder = new FrameLayout(activity) {
            @Override
            public void onViewRemoved(View child) {
                super.onViewRemoved(child);
                manager[0].hideInternal();
            }
        };
        manager[0] = new GWManager(activity, placeholder) {
        };

        manager[0].showInternal();
        assertSame(manager[0].getGameWall(), placeholder.getChildAt(0));
        View notification = manager[0].getGameWall().getChildAt(2);
        // 499 ms is one short of the delay, so the notification must still be gone, and the next
        // millisecond makes it visible.
        idleFor(499);
        assertEquals(View.GONE, notification.getVisibility());
        idleFor(1);
        assertEquals(View.VISIBLE, notification.getVisibility());

        manager[0].hideInternal();
        assertEquals(0, placeholder.getChildCount());
        // After the hide, a further 500 ms must not bring the notification back.
        idleFor(500);
        assertEquals(View.GONE, notification.getVisibility());

        // Showing again must still reveal it after 500 ms, which would not happen if the nested
        // hide from onViewRemoved were counted twice.
        manager[0].showInternal();
        idleFor(500);
        assertEquals(View.VISIBLE, notification.getVisibility());
    }
}
