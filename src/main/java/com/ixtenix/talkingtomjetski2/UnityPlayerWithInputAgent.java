/*
 * UnityPlayer view that first passes its size changes and touch events to the shared InputAgent,
 * then lets UnityPlayer handle them as usual.
 */
package com.ixtenix.talkingtomjetski2;

import android.content.ContextWrapper;
import android.view.MotionEvent;

import com.unity3d.player.UnityPlayer;

public class UnityPlayerWithInputAgent extends UnityPlayer {

    private final InputAgent mInputAgent;

    public UnityPlayerWithInputAgent(ContextWrapper contextWrapper, InputAgent inputAgent) {
        super(contextWrapper);
        mInputAgent = inputAgent;
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        mInputAgent.onSizeChanged(w, h);
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mInputAgent.onTouchEvent(event);
        // The agent only records the event; whether it counts as consumed is decided by
        // UnityPlayer.
        return super.onTouchEvent(event);
    }
}
