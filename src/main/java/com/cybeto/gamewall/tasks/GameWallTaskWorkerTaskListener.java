/*
 * Receives each built unit; GameWallView adds it to its unit column.
 */
package com.cybeto.gamewall.tasks;

import android.widget.LinearLayout;

public interface GameWallTaskWorkerTaskListener {

	void OnUnitGenerated(Object unit, LinearLayout.LayoutParams layoutParams, int index, int column);
}
