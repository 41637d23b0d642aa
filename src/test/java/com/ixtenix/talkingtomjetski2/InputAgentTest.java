/*
 * Drives InputAgent through the real player activity with built MotionEvents and reads its touch
 * records through readTouch and reflection on private fields. The player view is sized 100 by 200,
 * so x is reported as x/100 and y as 1 - y/200; for example (50, 50) becomes (0.5, 0.75). Each
 * update call turns the samples gathered since the previous one into records, which are indexed by
 * lane (the agent's finger number) and by age within the lane.
 */
package com.ixtenix.talkingtomjetski2;

import static org.junit.Assert.assertEquals;

import android.view.MotionEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class InputAgentTest {

    private static final int BEGAN = 0, MOVED = 1, STATIONARY = 2, ENDED = 3, CANCELED = 4;

    private UnityPlayerActivity activity;
    private InputAgent agent;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        agent = activity.mInputAgent;
        ((UnityPlayerWithInputAgent) activity.mUnityPlayer).onSizeChanged(100, 200, 0, 0);
    }

    /** Delivers the event as Android does, through the player activity. */
    private void send(long time, int action, float[]... pointers) {
        // Going through dispatchTouchEvent exercises the activity's routing into the agent, not
        // only the agent itself.
        activity.dispatchTouchEvent(event(time, action, pointers));
    }

    /**
     * Each pointer array is {id, x, y}. The event uses down time 0, meta and button state 0,
     * precision 1 and no device, edge flags, source or flags.
     */
    private static MotionEvent event(long time, int action, float[]... pointers) {
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[pointers.length];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[pointers.length];
        for (int i = 0; i < pointers.length; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = (int) pointers[i][0];
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = pointers[i][1];
            coords[i].y = pointers[i][2];
        }
        return MotionEvent.obtain(0, time, action, pointers.length, props, coords,
                0, 0, 1, 1, 0, 0, 0, 0);
    }

    /** Reads touch (lane, index) as {fingerId, x, y, phase, delta}. */
    private float[] touch(int lane, int index) throws Exception {
        // readTouch loads record (lane, index) into the agent's fields, which get then reads by
        // name.
        agent.readTouch(lane, index);
        return new float[] {get("fingerId"), get("position_x"), get("position_y"), get("touchPhase"), get("deltaTime")};
    }

    /**
     * Each private field is read reflectively and widened to float, so ints and floats can be
     * compared alike.
     */
    private float get(String name) throws Exception {
        Field field = InputAgent.class.getDeclaredField(name);
        field.setAccessible(true);
        return ((Number) field.get(agent)).floatValue();
    }

    private static void assertTouch(float[] actual, int finger, float x, float y, int phase, float delta) {
        // Finger and phase must match exactly; positions and delta are allowed 1e-5 of rounding.
        assertEquals(finger, actual[0], 0);
        assertEquals(x, actual[1], 1e-5);
        assertEquals(y, actual[2], 1e-5);
        assertEquals(phase, actual[3], 0);
        assertEquals(delta, actual[4], 1e-5);
    }

    @Test
    public void touchesAreScaledPhasedAndTimed() throws Exception {
        send(1000, MotionEvent.ACTION_DOWN, new float[] {7, 50, 50});
        // The Android pointer id 7 becomes finger 0, and a first down has delta 0 and no older
        // record behind it.
        agent.update(false);
        assertEquals(1, agent.touchCount());
        assertEquals(0, agent.backTouchCount(0));
        assertTouch(touch(0, 0), 0, 0.5f, 0.75f, BEGAN, 0);

        // A move with one historical sample gives two MOVED samples, oldest first.
        MotionEvent move = event(1016, MotionEvent.ACTION_MOVE, new float[] {7, 60, 60});
        // addBatch makes the 1032 sample at (70, 100) current and moves the 1016 one into history.
        // Index 0 is the newer (0.7, 0.5) and index 1 the older (0.6, 0.7), each 16 ms, or 0.016
        // s, after the previous sample.
        move.addBatch(1032, 70, 100, 1, 1, 0);
        activity.dispatchTouchEvent(move);
        agent.update(false);
        assertEquals(1, agent.backTouchCount(0));
        assertTouch(touch(0, 0), 0, 0.7f, 0.5f, MOVED, 0.016f);
        assertTouch(touch(0, 1), 0, 0.6f, 0.7f, MOVED, 0.016f);

        // No new sample: reported once as STATIONARY.
        agent.update(false);
        // With no new sample the finger keeps its last position as STATIONARY, with no record
        // behind it, and keeps reporting the last delta.
        assertEquals(0, agent.backTouchCount(0));
        assertTouch(touch(0, 0), 0, 0.7f, 0.5f, STATIONARY, 0.016f);

        // A second finger is dropped while multi-touch is off.
        send(1100, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
                new float[] {7, 70, 100}, new float[] {8, 10, 20});
        agent.update(true);
        assertEquals(1, agent.touchCount());

        // With multi-touch on it gets finger 1; its up ends it.
        send(1200, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
                new float[] {7, 70, 100}, new float[] {8, 10, 20});
        agent.update(true);
        assertEquals(2, agent.touchCount());
        // The new pointer (10, 20) becomes finger 1 at (0.1, 1 - 20/200 = 0.9).
        assertTouch(touch(1, 0), 1, 0.1f, 0.9f, BEGAN, 0);
        send(1300, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
                new float[] {7, 70, 100}, new float[] {8, 20, 40});
        agent.update(true);
        // The up moves finger 1 to (20, 40), which gives (0.2, 0.8), and the delta 1300 - 1200 ms
        // = 0.1 s.
        assertTouch(touch(1, 0), 1, 0.2f, 0.8f, ENDED, 0.1f);

        send(1400, MotionEvent.ACTION_UP, new float[] {7, 80, 100});
        agent.update(true);
        assertEquals(1, agent.touchCount());
        // The delta is measured from finger 0's last real sample at 1032, not from the stationary
        // updates: 1400 - 1032 = 368 ms.
        assertTouch(touch(0, 0), 0, 0.8f, 0.5f, ENDED, 0.368f);
        // An ended finger is reported by one update and is gone after the next.
        agent.update(true);
        assertEquals(0, agent.touchCount());

        send(1500, MotionEvent.ACTION_DOWN, new float[] {3, 0, 0});
        // The cancel at (0, 200) maps to (0, 1 - 200/200 = 0). The down at 1500 stays behind it as
        // one older record, and the delta is 1600 - 1500 ms = 0.1 s.
        send(1600, MotionEvent.ACTION_CANCEL, new float[] {3, 0, 200});
        agent.update(true);
        assertEquals(1, agent.backTouchCount(0));
        assertTouch(touch(0, 0), 0, 0f, 0f, CANCELED, 0.1f);
    }

    @Test
    public void aFullRingKeepsBeganAndTheTotalTime() throws Exception {
        send(1000, MotionEvent.ACTION_DOWN, new float[] {0, 0, 0});
        for (int i = 1; i <= 9; i++) {
            send(1000 + 10 * i, MotionEvent.ACTION_MOVE, new float[] {0, i, 0});
        }
        agent.update(false);
        // Ten samples arrive (one down and nine moves 10 ms apart), but only eight records remain,
        // indexes 0 to 7, so backTouchCount is 7.
        assertEquals(7, agent.backTouchCount(0));
        float total = 0;
        for (int i = 0; i <= 7; i++) {
            total += touch(0, i)[4];
        }
        // The kept deltas still add up to 1090 - 1000 ms = 0.09 s, because time from dropped
        // samples is folded into the records that are kept.
        assertEquals(0.09f, total, 1e-5);
        assertTouch(touch(0, 7), 0, 0f, 1f, BEGAN, 0);
        // The oldest record is still BEGAN at (0, 1). Samples at x 1, 2 and 3 merged into one
        // MOVED record at x 3/100 = 0.03 with delta 0.03, and the newest record, at x 9, keeps its
        // own 0.01.
        assertTouch(touch(0, 6), 0, 0.03f, 1f, MOVED, 0.03f);
        assertTouch(touch(0, 0), 0, 0.09f, 1f, MOVED, 0.01f);
    }
}
