/*
 * Converts Android touch events into per-finger sample histories in 0..1 coordinates for a
 * consumer that polls. The touch handlers record into inChannel under updateLock; update() swaps
 * inChannel and outChannel, marks untouched fingers stationary and carries every still-active
 * finger's newest state into the fresh inChannel. TouchIdentification maps pointer IDs to finger
 * IDs 0..15 using bitmasks, and each TouchChannel keeps up to 16 dense lanes, each an 8-slot ring
 * of TouchState samples. Reads go through touchCount, backTouchCount and readTouch against
 * outChannel, so they only see what was gathered before the last update.
 */
package com.ixtenix.talkingtomjetski2;

import android.support.annotation.Keep;
import android.view.MotionEvent;

import java.util.Arrays;

class InputAgent {

    @Keep
    private float deltaTime;
    @Keep
    private float position_x;
    @Keep
    private float position_y;
    @Keep
    private int touchPhase;
    @Keep
    private int fingerId;

    @Keep
    int touchCount() {
        // Counts lanes in the read-side channel, which only changes when update swaps channels.
        return outChannel.touchCount;
    }

    @Keep
    int backTouchCount(int channel) {
        // Number of samples behind the newest one, that is the lane's sample count minus one.
        return outChannel.lanes[channel].backCount();
    }

    @Keep
    void readTouch(int channel, int touchIndex) {
        // touchIndex counts back from the newest sample, so 0 reads the latest position and phase
        // for the lane.
        fingerId = outChannel.fingerIdForLane[channel];
        outChannel.lanes[channel].atBackIndex(touchIndex).read(this);
    }

    @Keep
    void update(boolean canSupportMultiTouch) {
        // Holding updateLock keeps the swap and carry-over atomic with respect to onTouchEvent's
        // handlers, which take the same lock.
        synchronized (updateLock) {
            // Swapping makes the channel that just collected events readable and recycles the
            // previously read one for new input.
            TouchChannel temp = inChannel;
            inChannel = outChannel;
            outChannel = temp;
            // Runs before gatherContinuingTouches copies newest states, so fingers without new
            // samples are carried over already marked stationary.
            outChannel.registerStationaryTouches();
            // forgetEndedTouches returns the finger IDs released since the last update; their
            // lanes are dropped and the rest are copied, renumbered densely, into the new input
            // channel.
            inChannel.gatherContinuingTouches(
                    touchIdentification.forgetEndedTouches(), outChannel);
            // Takes effect for the next assignFingerId call; touches already assigned keep their
            // IDs.
            touchIdentification.multiTouchEnabled = canSupportMultiTouch;
        }
    }

    void onSizeChanged(int width, int height) {
        // Scales map pixels to 0..1; the negative Y scale plus the 1 added in the handlers flips Y
        // so the bottom edge is 0. Example: height 1000 and y 250 give -0.25 + 1 = 0.75.
        mScaleX = 1f / width;
        mScaleY = -1f / height;
    }

    void onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                synchronized (updateLock) {
                    // A fresh first pointer means any touches still tracked are stale, so they are
                    // closed as canceled before pointer 0 begins.
                    endAllTouches(event, PHASE_CANCELED);
                    beginTouch(event, 0);
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                synchronized (updateLock) {
                    beginTouch(event, event.getActionIndex());
                }
                break;
            case MotionEvent.ACTION_MOVE:
                synchronized (updateLock) {
                    moveTouches(event);
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                synchronized (updateLock) {
                    endTouch(event, event.getActionIndex());
                }
                break;
            case MotionEvent.ACTION_UP:
                synchronized (updateLock) {
                    // Ends every remaining tracked touch, not just the action pointer, so no
                    // finger ID keeps its continuation bit after the last pointer lifts.
                    endAllTouches(event, PHASE_ENDED);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                synchronized (updateLock) {
                    endAllTouches(event, PHASE_CANCELED);
                }
                break;
        }
    }

    private void beginTouch(MotionEvent event, int pointerIndex) {
        int pointerId = event.getPointerId(pointerIndex);
        // Returns INVALID when all 16 IDs are occupied or when multi-touch is off and another
        // touch is still down; the pointer is then ignored for its whole gesture, since later
        // lookups find no ID for it.
        int fingerId = touchIdentification.assignFingerId(pointerId);
        if (fingerId == TouchIdentification.INVALID_FINGER_IDENTIFIER) {
            return;
        }
        // The lane is appended at touchCount; a full channel of 16 lanes drops the touch.
        int lane = inChannel.assignLane(fingerId);
        if (lane == INVALID_LANE_NUMBER) {
            return;
        }
        TouchChannel.Lane laneObject = inChannel.lanes[lane];
        scratchState.phase = PHASE_BEGAN;
        scratchState.position_x = event.getX(pointerIndex) * mScaleX;
        scratchState.position_y = event.getY(pointerIndex) * mScaleY + 1f;
        // Resets the lane's ring to this one BEGAN sample with deltaTime 0.
        laneObject.beginningTouch(event.getEventTime(), scratchState);
    }

    private void moveTouches(MotionEvent event) {
        // MotionEvent batches moves: the historical samples are older than the current one and are
        // replayed first so each lane stays in time order.
        int eventSamples = event.getHistorySize();
        int eventPointers = event.getPointerCount();
        double eventTime = event.getEventTime();
        scratchState.phase = PHASE_MOVED;
        for (int i = 0; i < eventPointers; i++) {
            int pointerId = event.getPointerId(i);
            int fingerId = touchIdentification.findFingerId(pointerId);
            if (fingerId == TouchIdentification.INVALID_FINGER_IDENTIFIER) {
                continue;
            }
            int lane = inChannel.laneForFingerId[fingerId];
            if (lane == INVALID_LANE_NUMBER) {
                return;
            }
            TouchChannel.Lane laneObject = inChannel.lanes[lane];
            // Each historical sample with a new timestamp takes its own slot in the lane's ring,
            // with deltaTime measured from the previous sample.
            for (int j = 0; j < eventSamples; j++) {
                scratchState.position_x = event.getHistoricalX(i, j) * mScaleX;
                scratchState.position_y = event.getHistoricalY(i, j) * mScaleY + 1f;
                laneObject.continuingTouch(event.getHistoricalEventTime(j), scratchState);
            }
            scratchState.position_x = event.getX(i) * mScaleX;
            scratchState.position_y = event.getY(i) * mScaleY + 1f;
            laneObject.continuingTouch(eventTime, scratchState);
        }
    }

    private void endTouch(MotionEvent event, int pointerIndex) {
        int pointerId = event.getPointerId(pointerIndex);
        int fingerId = touchIdentification.findFingerId(pointerId);
        if (fingerId == TouchIdentification.INVALID_FINGER_IDENTIFIER) {
            return;
        }
        // Only the continuation bit is cleared; the ID stays occupied until update's
        // forgetEndedTouches, so it cannot be handed to a new pointer before the next update.
        touchIdentification.releaseFingerId(fingerId);
        int lane = inChannel.laneForFingerId[fingerId];
        if (lane == INVALID_LANE_NUMBER) {
            return;
        }
        TouchChannel.Lane laneObject = inChannel.lanes[lane];
        scratchState.phase = PHASE_ENDED;
        scratchState.position_x = event.getX(pointerIndex) * mScaleX;
        scratchState.position_y = event.getY(pointerIndex) * mScaleY + 1f;
        // Written as a continuing sample, so an ENDED event at the same timestamp as the last move
        // overwrites that move instead of adding a slot.
        laneObject.continuingTouch(event.getEventTime(), scratchState);
    }

    private void endAllTouches(MotionEvent event, int phase) {
        // Walks every finger ID below the high-water mark whose continuation bit is set; flags is
        // read once, so releases inside the loop don't change which IDs are visited.
        final int end = touchIdentification.outsideTouchIdentifier;
        int flags = touchIdentification.continuationFlags;
        double eventTime = event.getEventTime();
        scratchState.phase = phase;
        for (int fingerId = 0; fingerId < end; fingerId++) {
            if ((flags & (1 << fingerId)) == 0) {
                continue;
            }
            int pointerId = touchIdentification.touchPointerIds[fingerId];
            int lane = inChannel.laneForFingerId[fingerId];
            touchIdentification.releaseFingerId(fingerId);
            if (lane == INVALID_LANE_NUMBER) {
                continue;
            }
            TouchChannel.Lane laneObject = inChannel.lanes[lane];
            // findPointerIndex returns -1 when the pointer isn't in this event, as with stale
            // touches canceled on ACTION_DOWN; the lane's last recorded position is then repeated.
            int pointerIndex = event.findPointerIndex(pointerId);
            if (pointerIndex >= 0) {
                scratchState.position_x = event.getX(pointerIndex) * mScaleX;
                scratchState.position_y = event.getY(pointerIndex) * mScaleY + 1f;
            } else {
                TouchState endState = laneObject.slots[laneObject.last];
                scratchState.position_x = endState.position_x;
                scratchState.position_y = endState.position_y;
            }
            laneObject.continuingTouch(eventTime, scratchState);
        }
    }

    /**
     * One sample: seconds since the lane's previous sample, normalized position and phase.
     */
    private static class TouchState {

        float deltaTime;
        float position_x;
        float position_y;
        int phase;

        void read(InputAgent agent) {
            agent.deltaTime = deltaTime;
            agent.position_x = position_x;
            agent.position_y = position_y;
            agent.touchPhase = phase;
        }

        void copy(TouchState state) {
            deltaTime = state.deltaTime;
            position_x = state.position_x;
            position_y = state.position_y;
            phase = state.phase;
        }
    }

    private static class TouchChannel {

        /**
         * Ring of LENGTH slots indexed by first (oldest) and last (newest) modulo 8; first ==
         * LENGTH is a sentinel meaning the lane holds only a state carried over from the previous
         * update, kept in slot 7.
         */
        static class Lane {

            private static final short LENGTH = 8;
            private static final int INDEX_MASK = LENGTH - 1;

            final TouchState[] slots = new TouchState[LENGTH];
            double newestTimestamp;
            short first;
            short last;

            Lane() {
                for (int i = 0; i < LENGTH; i++) {
                    slots[i] = new TouchState();
                }
            }

            int backCount() {
                // Java binds & looser than -, so this is (last - first) & 7; for first 6 and last
                // 1 it gives 3, covering slots 6, 7, 0 and 1.
                return last - first & INDEX_MASK;
            }

            TouchState atBackIndex(int index) {
                return slots[last - index & INDEX_MASK];
            }

            void beginningTouch(double timestamp, TouchState state) {
                first = 0;
                last = 0;
                TouchState slot = slots[last];
                slot.copy(state);
                slot.deltaTime = 0f;
                newestTimestamp = timestamp;
            }

            void continuingTouch(double timestamp, TouchState state) {
                TouchState slot = slots[last];
                // A new timestamp opens a new slot, and so does anything after a BEGAN sample, so
                // the begin phase is never overwritten; a sample at the same timestamp replaces
                // the newest one.
                if ((timestamp != newestTimestamp) || (slot.phase == PHASE_BEGAN)) {
                    slot = advance(timestamp);
                } else if (first == LENGTH) {
                    first = last;
                }
                // deltaTime is left as advance set it; only phase and position come from the
                // caller.
                slot.phase = state.phase;
                slot.position_x = state.position_x;
                slot.position_y = state.position_y;
            }

            void registerStationaryTouch() {
                // Still carrying the sentinel means no event touched this finger since the last
                // update, so the carried sample is reported as stationary and becomes the lane's
                // only sample; readers of outChannel thus never see first == LENGTH.
                if (first == LENGTH) {
                    slots[LENGTH - 1].phase = PHASE_STATIONARY;
                    first = last;
                }
            }

            void takeNewestState(Lane lane) {
                // The newest source sample goes to slot 7 so the next advance wraps to slot 0 and
                // starts a fresh ring.
                slots[LENGTH - 1].copy(lane.slots[lane.last]);
                newestTimestamp = lane.newestTimestamp;
                first = LENGTH;
                last = LENGTH - 1;
            }

            private TouchState advance(double timestamp) {
                // MotionEvent times are in milliseconds, so a 16 ms gap gives a deltaTime of 0.016
                // seconds.
                float delta = (float) ((timestamp - newestTimestamp) / 1000);
                last = (short) (last + 1 & INDEX_MASK);
                TouchState slot = slots[last];
                // Leaving the sentinel: the carried sample in slot 7 is dropped from the range and
                // the new slot becomes the only one.
                if (first == LENGTH) {
                    first = last;
                } else if (first == last) {
                    first = (short) (first + 1 & INDEX_MASK);
                    // If the dropped sample is the BEGAN one, its contents move into the new
                    // oldest slot instead and the displaced second sample's delta goes to the
                    // third, so readers still see the touch begin.
                    if (slot.phase == PHASE_BEGAN) {
                        slots[first + 1 & INDEX_MASK].deltaTime += slots[first].deltaTime;
                        slots[first].copy(slot);
                    } else {
                        slots[first].deltaTime += slot.deltaTime;
                    }
                }
                slot.deltaTime = delta;
                newestTimestamp = timestamp;
                return slot;
            }
        }

        /**
         * Lanes per channel; 16 also lets every finger ID fit in the int bitmasks used by
         * TouchIdentification.
         */
        static final int MAX_COUNT = 16;

        int touchCount;
        final int[] fingerIdForLane = new int[MAX_COUNT];
        final int[] laneForFingerId = new int[MAX_COUNT];
        final Lane[] lanes = new Lane[MAX_COUNT];

        {
            Arrays.fill(fingerIdForLane, TouchIdentification.INVALID_FINGER_IDENTIFIER);
            Arrays.fill(laneForFingerId, INVALID_LANE_NUMBER);
            for (int i = 0; i < MAX_COUNT; i++) {
                lanes[i] = new Lane();
            }
        }

        /**
         * Lanes stay dense: a new touch takes index touchCount, and both lookup arrays are updated
         * so lane and finger ID map to each other.
         */
        int assignLane(int fingerId) {
          int result = INVALID_LANE_NUMBER;
          if (touchCount < MAX_COUNT) {
                result = touchCount;
                fingerIdForLane[result] = fingerId;
                laneForFingerId[fingerId] = result;
                touchCount++;
            }
          return result;
        }

        void registerStationaryTouches() {
            for (int i = 0; i < touchCount; i++) {
                lanes[i].registerStationaryTouch();
            }
        }

        /**
         * Rebuilds this channel from source, skipping fingers whose bit is set in flags. Example:
         * source lanes hold fingers 2, 0, 5 and finger 0 ended, so lane 0 gets finger 2 and lane 1
         * gets finger 5.
         */
        void gatherContinuingTouches(int flags, TouchChannel source) {
            touchCount = 0;
            final int sourceMax = source.touchCount;
            for (int lane = 0; lane < sourceMax; lane++) {
                int fingerId = source.fingerIdForLane[lane];
                if ((flags & (1 << fingerId)) == 0) {
                    lanes[touchCount].takeNewestState(source.lanes[lane]);
                    fingerIdForLane[touchCount] = fingerId;
                    laneForFingerId[fingerId] = touchCount;
                    touchCount++;
                }
            }
        }
    }

    /**
     * Maps Android pointer IDs to finger IDs 0..15. Bit i of occupationFlags marks ID i in use,
     * bit i of continuationFlags marks its touch as not yet ended, and outsideTouchIdentifier is
     * one past the highest occupied ID.
     */
    private static class TouchIdentification {

        static final int MAX_TOUCH_COUNT = TouchChannel.MAX_COUNT;
        static final int INVALID_FINGER_IDENTIFIER = -1;

        int[] touchPointerIds = new int[MAX_TOUCH_COUNT];
        int occupationFlags;
        int continuationFlags;
        int outsideTouchIdentifier;
        boolean multiTouchEnabled;

        int findFingerId(int pointerId) {
            for (int i = 0; i < outsideTouchIdentifier; i++) {
                if ((continuationFlags & (1 << i)) != 0
                        && touchPointerIds[i] == pointerId) {
                    return i;
                }
            }
            return INVALID_FINGER_IDENTIFIER;
        }

        int assignFingerId(int pointerId) {
            int result = INVALID_FINGER_IDENTIFIER;
            // With multi-touch off, a new ID is only given out when no other touch is continuing.
            if (continuationFlags == 0 || multiTouchEnabled) {
                // first free identifier, or the next one past the used range
                result = 0;
                while (result < outsideTouchIdentifier
                        && (occupationFlags & (1 << result)) != 0) {
                    result++;
                }
                // Example: occupationFlags 0b101 with outsideTouchIdentifier 3 yields 1; 0b111
                // yields 3 and raises the mark to 4; reaching 16 means all IDs are taken.
                if (result == MAX_TOUCH_COUNT) {
                    result = INVALID_FINGER_IDENTIFIER;
                } else if (result == outsideTouchIdentifier) {
                    outsideTouchIdentifier++;
                }
                if (result != INVALID_FINGER_IDENTIFIER) {
                    touchPointerIds[result] = pointerId;
                    occupationFlags |= 1 << result;
                    continuationFlags |= 1 << result;
                }
            }
            return result;
        }

        void releaseFingerId(int fingerId) {
            continuationFlags &= ~(1 << fingerId);
        }

        int forgetEndedTouches() {
            // IDs released since the last call; clearing their occupation bits frees them for
            // reuse, and the high-water mark shrinks past any trailing free IDs.
            int differenceFlags = occupationFlags & ~continuationFlags;
            if (differenceFlags != 0) {
                occupationFlags &= continuationFlags;
                while (outsideTouchIdentifier > 0
                        && (occupationFlags & (1 << outsideTouchIdentifier - 1)) == 0) {
                    outsideTouchIdentifier--;
                }
            }
            return differenceFlags;
        }
    }

    private static final int LOG2_LANE_LENGTH = 3;
    private static final int INVALID_TOUCH_IDENTIFIER =
            TouchIdentification.INVALID_FINGER_IDENTIFIER;
    private static final int INVALID_LANE_NUMBER = -1;

    private static final int NUM_TOUCH_IDENTIFIERS = TouchChannel.MAX_COUNT;

    private static final int PHASE_BEGAN = 0;
    private static final int PHASE_MOVED = 1;
    private static final int PHASE_STATIONARY = 2;
    private static final int PHASE_ENDED = 3;
    private static final int PHASE_CANCELED = 4;

    private TouchIdentification touchIdentification = new TouchIdentification();
    private final Object updateLock = new Object();
    /**
     * Touch handlers write inChannel and the accessors read outChannel; update swaps the two and
     * refills inChannel with carried-over touches.
     */
    private TouchChannel inChannel = new TouchChannel();
    private TouchChannel outChannel = new TouchChannel();
    /**
     * Shared buffer for building a sample before it is copied into a lane; its callers only run
     * while updateLock is held.
     */
    private TouchState scratchState = new TouchState();

    /**
     * Identity scales until onSizeChanged runs, so early events keep pixel X and get 1 minus pixel
     * Y.
     */
    private float mScaleX = 1f;
    private float mScaleY = -1f;
}
