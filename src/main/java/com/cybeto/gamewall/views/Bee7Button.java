package com.cybeto.gamewall.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * The game wall's button; the units set its text and font.
 */
public class Bee7Button extends Button {

	public Bee7Button(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
