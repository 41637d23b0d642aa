/*
 * Stand-in for the Unity engine's player view (com.unity3d.player.UnityPlayer). It renders
 * nothing: messages for the engine are written to the log under the tag "Unity", and the
 * lifecycle calls only keep state.
 */
package com.unity3d.player;

import android.app.Activity;
import android.content.ContextWrapper;
import android.content.res.Configuration;
import android.util.Log;
import android.view.InputEvent;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * Renders nothing: injectEvent drops each event and returns true, where Unity's player passes it
 * to the engine, and onTouchEvent sends touches there.
 */
public class UnityPlayer extends FrameLayout {

    public static Activity currentActivity;

    private boolean paused = true;
    private boolean quit;
    private boolean focused;
    private int lowMemoryCount;

    public UnityPlayer(ContextWrapper contextWrapper) {
        super(contextWrapper);
        if (contextWrapper instanceof Activity) {
            currentActivity = (Activity) contextWrapper;
        }
        setFocusable(true);
        setFocusableInTouchMode(true);
    }

    public static void UnitySendMessage(String object, String method, String message) {
        Log.i("Unity", object + "." + method + "(" + message + ")");
    }

    public boolean injectEvent(InputEvent event) {
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return injectEvent(event);
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
    }

    public void quit() {
        quit = true;
    }

    public void lowMemory() {
        lowMemoryCount++;
    }

    public void configurationChanged(Configuration newConfig) {
    }

    public void windowFocusChanged(boolean hasFocus) {
        focused = hasFocus;
    }
}
