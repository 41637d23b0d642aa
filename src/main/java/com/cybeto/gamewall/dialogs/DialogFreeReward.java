/*
 * Shows a dialog with a reward amount and a currency icon, which closes on a tap or after a fixed
 * delay. The constructor inflates the layout, caches the views and applies an optional font.
 * show(String, Drawable) then fills in the values, shows the dialog and schedules its dismissal.
 */
package com.cybeto.gamewall.dialogs;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cybeto.gamewall.R;
import com.cybeto.sdk.common.util.Utils;

public class DialogFreeReward extends Bee7Dialog {
	
	private LinearLayout dialogContainer;
	private TextView textRewardAmount;
	private ImageView iconVirtualCurrency;
	
	public DialogFreeReward(Context context, boolean useImmersiveMode) {
        super(context, useImmersiveMode);
        setContentView(R.layout.gamewall_dialog_free_reward);
        dialogContainer = (LinearLayout) findViewById(R.id.dialog_free_reward_container);
        textRewardAmount = (TextView) findViewById(R.id.bee7_dialog_reward_free_text_amount);
        iconVirtualCurrency  = (ImageView) findViewById(R.id.bee7_dialog_reward_free_virtualcurrency);
        try{
    		// The font name comes from a string resource. Without text, the layout's own typeface
    		// stays, and a failed asset load is caught so the dialog still opens.
    		String fontName = this.getContext().getResources().getString(R.string.bee7_font_file);
    		if (Utils.hasText(fontName)) {
    			Typeface tf = Typeface.createFromAsset(this.getContext().getAssets(), "fonts/" + fontName);
    			textRewardAmount.setTypeface(tf);
    		}
    	} catch (Exception e) {
    	}
        if (dialogContainer != null) {
        	dialogContainer.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dismiss();
				}
			});
        }
	}

	public void show(String bubbleRewardAmount, Drawable vcIcon) {
		// A null or empty amount leaves the text the layout already holds.
		if (!TextUtils.isEmpty(bubbleRewardAmount)) {
			textRewardAmount.setText(bubbleRewardAmount);
		}
		if (vcIcon != null) {
			try{
				iconVirtualCurrency.setImageDrawable(vcIcon);
			}
			catch(Exception e){
			}
		}
		this.show();
		// The Handler binds to the calling thread's looper, so show needs a thread that has one.
		// The timed dismiss still runs after a tap has already closed the dialog.
		Handler handler  = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                dismiss();
            }
        }, 7500);
	}
}
