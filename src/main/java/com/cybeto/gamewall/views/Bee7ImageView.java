package com.cybeto.gamewall.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The game wall's icon view; while pressed, its image is inset a little so that it looks pushed in.
 */
public class Bee7ImageView extends ImageView {

	private int pressedPadding;

	public Bee7ImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnTouchPaddingChange(boolean pressed) {
		if (pressed && pressedPadding == 0) {
			pressedPadding = Math.max(1, getWidth() / 20);
			setPadding(getPaddingLeft() + pressedPadding, getPaddingTop() + pressedPadding,
					getPaddingRight() + pressedPadding, getPaddingBottom() + pressedPadding);
		} else if (!pressed && pressedPadding != 0) {
			setPadding(getPaddingLeft() - pressedPadding, getPaddingTop() - pressedPadding,
					getPaddingRight() - pressedPadding, getPaddingBottom() - pressedPadding);
			pressedPadding = 0;
		}
	}
}
