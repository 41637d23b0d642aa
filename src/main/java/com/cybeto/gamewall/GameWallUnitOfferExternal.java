/*
 * Shows an external offer as one game-wall cell laid out as a native ad. The constructor passes
 * the offer to GameWallUnitOffer, inflates the layout through init, pads the first cell at the top
 * and then calls update. update fills the description, ad label and call-to-action text, and it
 * needs the offer to be a Bee7ExternalOffer. getAdViews returns the inflated views under the
 * NativeAds key constants, and setMediaViewSize sizes the media container at 16:9 according to
 * orientation. init has to run before update and the padding step, because both use the views it
 * looks up.
 */
package com.cybeto.gamewall;

import android.content.Context;
import android.graphics.Typeface;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cybeto.gamewall.interfaces.Bee7ExternalOffer;
import com.cybeto.gamewall.views.Bee7Button;
import com.cybeto.gamewall.views.Bee7ImageView;
import com.cybeto.sdk.common.util.Logger;
import com.cybeto.sdk.publisher.GameWallConfiguration;
import com.cybeto.sdk.publisher.Publisher;
import com.cybeto.sdk.publisher.appoffer.AppOffer;
import com.cybeto.sdk.publisher.appoffer.AppOffersModel;

import java.util.HashMap;
import java.util.Map;

public class GameWallUnitOfferExternal extends GameWallUnitOffer{

    /**
     * Class.toString adds a "class " prefix to the full name, so every log tag starts that way.
     */
    private static final String TAG = GameWallUnitOfferExternal.class.toString();

    private LinearLayout container;
    private LinearLayout mediaView;
    private LinearLayout titleLayout;
    private TextView description;
    private TextView adText;
    private Bee7Button ctaBtn;
    private LinearLayout adChoices;
    /**
     * getAdViews stores each view under one of these keys.
     */
    public static final String NativeAdsContainerView = "NativeAdsContainerView";
    public static final String NativeAdsMediaView = "NativeAdsMediaView";
    public static final String NativeAdsTitleLabel = "NativeAdsTitleLabel";
    public static final String NativeAdsDescriptionLabel = "NativeAdsDescriptionLabel";
    public static final String NativeAdsCallToActionButton = "NativeAdsCtaButton";
    public static final String NativeAdsAdChoicesView = "NativeAdsAdChoicesView";
    public static final String NativeAdsIconView = "NativeAdsIconView";
    public static final String NativeAdsAdFlagView = "NativeAdsAdFlagView";
    public static final String NativeAdsIsPortrait = "NativeAdsIsPortrait";
    private Publisher publisher;

    public GameWallUnitOfferExternal(Context context,
                            Publisher publisher,
                            AppOffer appOffer,
                            GameWallConfiguration.UnitType unitType,
                            int index,
                            int indexV,
                            int column) {
        // Fixes the video button at LEFT and gives 0 and null for the remaining arguments.
        super(context, appOffer, 0, null, null, null, unitType, AppOffersModel.VideoButtonPosition.LEFT, index, indexV, column);
        Logger.debug(TAG, "instantiating GameWallUnitOfferExternal " + this.appOffer.getId());
        this.publisher = publisher;
        init();
        
        // Only the first cell gets extra top padding, added to what it already has. For example,
        // 8px of existing padding plus a 12px bee7_video_top_offset gives 20px. A zero or negative
        // dimension leaves the padding as it is.
        if (this.index == 0) {
            int paddingTop = this.getResources().getDimensionPixelSize(R.dimen.bee7_video_top_offset);

            if (paddingTop > 0) {
                View tempView = findViewById(R.id.gameWallUnitExternal);
                
                tempView.setPadding(tempView.getPaddingLeft(), (tempView.getPaddingTop() + paddingTop), tempView.getPaddingRight(), tempView.getPaddingBottom());
            }
        }
        
        update(appOffer);      
    }
    
    private void init() {
        // Inflates into this view before looking anything up; findViewById returns null for any id
        // the layout lacks.
        inflate(getContext(), R.layout.gamewall_unit_offer_external, this);
        icon = (Bee7ImageView) findViewById(R.id.gamewallGamesListItemIcon);
        spinner = (ProgressBar) findViewById(R.id.gamewallGamesListItemSpinner);
        title = (TextView) findViewById(R.id.gamewallGamesListItemTitle);
        description = (TextView) findViewById(R.id.gamewallGamesListItemDescription);
        titleLayout = (LinearLayout) findViewById(R.id.gamewallGamesListItemTitleLayout);
        adText = (TextView) findViewById(R.id.gamewallGamesListItemAdText);
        ctaBtn = (Bee7Button) findViewById(R.id.external_offer_button);
        adChoices = (LinearLayout)findViewById(R.id.ad_choices_container);
        mediaView = (LinearLayout) findViewById(R.id.bee7_mediaContainer);
        container = (LinearLayout) findViewById(R.id.gameWallUnitExternalContainer);
        // If bee7_font_file has text, the typeface loads from assets/fonts/<name> and is applied
        // to the title, description and button. Any exception, such as a missing asset, is only
        // logged, and the default fonts stay.
        try {
            String fontName = this.getContext().getResources().getString(R.string.bee7_font_file);
            if(com.cybeto.sdk.common.util.Utils.hasText(fontName)){
                Typeface typeFace = Typeface.createFromAsset(getContext().getAssets(), "fonts/" + fontName);
                title.setTypeface(typeFace);
                description.setTypeface(typeFace);
                ctaBtn.setTypeface(typeFace);
            }
        } catch (Exception e){
            Logger.debug(TAG, e,"Failed to load font");
        }
    }

    @Override
    public void update(AppOffer appOffer) {
        Logger.debug(TAG, "update " + this.appOffer.getId());
        // The superclass update runs first, and the fields below then overwrite its output.
        super.update(appOffer);

        description.setVisibility(View.VISIBLE);
        // A null description leaves the previous text in place, even though the view is made
        // visible.
        if(this.appOffer.getLocalizedDescription() != null){
            description.setText(this.appOffer.getLocalizedDescription());
        }
        if (adText != null) {
            // The label is only ever shown here, never hidden, so in zh-CN it keeps the visibility
            // set by the layout.
            if(!com.cybeto.sdk.common.util.Utils.isZhCn()) {
                adText.setVisibility(View.VISIBLE);
            }
        }
        // Casts the parameter, not this.appOffer, so passing any other AppOffer type throws
        // ClassCastException.
        if (ctaBtn != null && ((Bee7ExternalOffer) appOffer).getCtaText() != null ) {
            ctaBtn.setText(((Bee7ExternalOffer)appOffer).getCtaText());
        }
        // Swallow touches on the icon
        icon.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // Returning true consumes every event; each update replaces the previous listener.
                return true;
            }
        });
    }

    @Override
    public void update() {
        update(appOffer);
    }

    @Override
    public AppOffer getAppOffer(String offerId) {
        // Ignores offerId and always returns this cell's own offer.
        return appOffer;
    }
    
    public Map<String, View> getAdViews(){
        // The capacity of 8 matches the eight views that can be added; views that are null are
        // skipped.
        Map<String, View> views = new HashMap<String, View>(8);

        if(container != null) {
            views.put(NativeAdsContainerView, container);
        }
        if(mediaView != null) {
            views.put(NativeAdsMediaView, mediaView);
        }
        if(icon != null) {
            views.put(NativeAdsIconView, icon);
        }
        if(title != null) {
            views.put(NativeAdsTitleLabel, title);
        }
        if(description != null) {
            views.put(NativeAdsDescriptionLabel, description);
        }
        if(ctaBtn != null) {
            views.put(NativeAdsCallToActionButton, ctaBtn);
        }
        if(adChoices != null) {
            views.put(NativeAdsAdChoicesView, adChoices);
        }
        if(adText != null) {
            views.put(NativeAdsAdFlagView, adText);    
        }
        
        return views;
    }
    
    public Map<String, Object> getParams(){
        // Returns a new empty map on every call.
        return new HashMap<String, Object>(1);
    }
    
    /**
     * In portrait, the width is maxWidth and the height is 9/16 of it: 1080 gives 607. In
     * landscape, the height is half of maxHeight and the width is 16/9 of that: 800 gives 400 by
     * 711. On a screen at 2048x1536 (ratio 0.75, above 0.7), the width becomes half of maxWidth
     * instead: 2000 gives 1000 by 562. A screen at 1920x1080 (ratio 0.5625) keeps the height-based
     * size.
     */
    public void setMediaViewSize(int maxWidth, int maxHeight) {
        if(mediaView != null) {
            // The cast needs the container's parent to be a LinearLayout.
            LinearLayout.LayoutParams mediaParams = (LinearLayout.LayoutParams) mediaView.getLayoutParams();
            boolean isPortrait = Utils.isPortrate(getContext());
            if(isPortrait) {
                mediaParams.width = maxWidth;
                mediaParams.height = (int)(maxWidth/16f*9f);
            } else {
                mediaParams.height = maxHeight/2;
                mediaParams.width = (int)(mediaParams.height*16f/9f);
                DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
                if (dm != null) {
                    float min = Math.min(dm.heightPixels, dm.widthPixels);
                    float max = Math.max(dm.heightPixels, dm.widthPixels);
                    float ratio = min/max;
                    // Near-square screens: fit to half the width instead
                    if(ratio > 0.7f) {
                        mediaParams.width = maxWidth/2;
                        mediaParams.height = (int)(mediaParams.width/16f*9f); 
                    }
                }
            }
            // Passes the changed params back so the new size gets laid out.
            mediaView.setLayoutParams(mediaParams); 
        } 
        
    }
}
