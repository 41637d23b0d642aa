/*
 * Adds the Bee7GameWallManagerV3 interface on top of GameWallPublisherManagerV2, passing the
 * activity and placeholder view group straight to its constructor.
 */
package com.ixtenix.gamewall.publisher;

import android.app.Activity;
import android.view.ViewGroup;

import com.cybeto.gamewall.interfaces.Bee7GameWallManagerV3;

public abstract class GameWallPublisherManagerV3 extends GameWallPublisherManagerV2 implements Bee7GameWallManagerV3 {

    public GameWallPublisherManagerV3(Activity activity, ViewGroup placeholderViewGroup) {
        super(activity, placeholderViewGroup);
    }
}
