package com.cybeto.gamewall.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;

/**
 * The game wall's dialog: no title; in immersive mode it keeps the system bars hidden.
 */
public class Bee7Dialog extends Dialog {

	private boolean useImmersiveMode;

	public Bee7Dialog(Context context, boolean useImmersiveMode) {
		super(context);
		this.useImmersiveMode = useImmersiveMode;
		// Must be requested before any content is set, which is why it runs in the constructor.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	@Override
	public void show() {
		super.show();
		if (useImmersiveMode) {
			// Applied after super.show() so that it acts on the visible window each time; the
			// sticky flag lets a swipe reveal the bars briefly before they hide again.
			getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
					| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
					| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
					| View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
		}
	}
}
