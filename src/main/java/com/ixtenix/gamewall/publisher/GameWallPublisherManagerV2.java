/*
 * Creates one GameWallView up front and moves it in and out of the caller's placeholder, sized
 * MATCH_PARENT in both directions.
 */
package com.ixtenix.gamewall.publisher;

import android.app.Activity;
import android.view.ViewGroup;

import com.cybeto.gamewall.GameWallView;

/**
 * Shows the game wall in the placeholder that the caller gives and hides it again.
 */
public abstract class GameWallPublisherManagerV2 {

    private ViewGroup placeholderViewGroup;
    private GameWallView gameWall;

    public GameWallPublisherManagerV2(Activity activity, ViewGroup placeholderViewGroup) {
        this.placeholderViewGroup = placeholderViewGroup;
        this.gameWall = new GameWallView(activity);
    }

    protected void showInternal() {
        // A view can have only one parent, so addView would throw on a second show while the view
        // is attached. This check makes repeated calls harmless.
        if (gameWall.getParent() == null) {
            placeholderViewGroup.addView(gameWall, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    protected void hideInternal() {
        placeholderViewGroup.removeView(gameWall);
    }

    public GameWallView getGameWall() {
        return gameWall;
    }
}
