/*
 * Builds the game wall's header bar by inflating a layout into this RelativeLayout and
 * upper-casing the title. When resources name a title font, it goes on the title and, if the
 * layout defines one, on a shadow title view as well. Font failures are logged and leave the
 * default look.
 */
package com.cybeto.gamewall.views;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.widget.RelativeLayout;

import com.cybeto.gamewall.R;
import com.cybeto.gamewall.interfaces.GamewallHeaderCallbackInterface;
import com.cybeto.sdk.common.util.Logger;
import com.cybeto.sdk.common.util.Utils;

/**
 * This class defines the header for the gamewall.
 */
public class CustomGameWallHeader extends RelativeLayout {
	
	private static final String TAG = CustomGameWallHeader.class.getName();

	private AutoResizeSingleLineTextView mTitle;
	
    protected View rootView;

    
    protected GamewallHeaderCallbackInterface gamewallHeaderCallbackInterface;
	
	public CustomGameWallHeader(Context baseContext, GamewallHeaderCallbackInterface gamewallHeaderCallbackInterface) {
		super(baseContext);
		this.gamewallHeaderCallbackInterface = gamewallHeaderCallbackInterface;
		init();
	}
	
	private void init() {
		//	Header
		rootView = inflate(getContext(), R.layout.gamewall_header, this);
		mTitle = (AutoResizeSingleLineTextView) findViewById(R.id.gamewallHeaderTitleView);
        // toUpperCase without arguments uses the device's default locale.
        mTitle.setText(mTitle.getText().toString().toUpperCase());
		try{
    		String fontName = getContext().getResources().getString(R.string.bee7_title_font_file);
    		if(Utils.hasText(fontName)){
    			Typeface tf = Typeface.createFromAsset(getContext().getAssets(), "fonts/" + fontName);
    			mTitle.setTypeface(tf);
    			// Font padding is dropped so the custom glyphs sit tighter in the auto-resizing
    			// single-line view, and invalidate redraws the view with the new typeface.
    			mTitle.setIncludeFontPadding(false);
                mTitle.invalidate();
                // optional shadow view, looked up by name since not every layout defines it
                int shadowId = getResources().getIdentifier("gamewallHeaderTitleViewShadow", "id", getContext().getPackageName());
                if (shadowId != 0) {
                    AutoResizeSingleLineTextView titleShadowView = (AutoResizeSingleLineTextView) findViewById(shadowId);
                    // The shadow gets the same upper-cased text and typeface as the title, so both
                    // views draw identical glyphs.
                    titleShadowView.setText(mTitle.getText().toString().toUpperCase());
                    titleShadowView.setTypeface(tf);
                    titleShadowView.setIncludeFontPadding(false);
                    titleShadowView.invalidate();
                }
    		}
    	} catch (Exception e) {
            Logger.debug(TAG, e, "Failed to load font");
    	}
	}
}
