/*
 * Holds the fixed details of an offer supplied from outside the offer model (id, icon, name,
 * call-to-action text, body text, callback and a video flag) and exposes them through the
 * Bee7ExternalOffer interface. The two static create methods build instances, and the deprecated
 * one fills the body text with an empty string. Nearly every other interface method returns a
 * constant: zero scores and counts, null URLs, flags and JSON, NOT_CONNECTED state and the
 * EXTERNAL offer type. The priority setters discard their input, so after construction only the
 * icon layout can change, through setIconLayout.
 */
package com.cybeto.gamewall;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.cybeto.gamewall.interfaces.Bee7ExternalOffer;
import com.cybeto.sdk.publisher.FrequencyCappingConfiguration;
import com.cybeto.sdk.publisher.appoffer.AppOffer;
import com.cybeto.sdk.publisher.appoffer.AppOfferDefaultIconListener;
import com.cybeto.sdk.publisher.appoffer.AppOfferV2;

import java.net.URL;

import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class Bee7ExternalOfferImpl implements Bee7ExternalOffer {
    private String id;
    private String name;
    private String ctaText;
    private String adBodyText;
    private Drawable icon;
    /**
     * Starts null and is set only through setIconLayout, never by the constructor.
     */
    private View iconLayout;
    private OfferCallback offerCallback;
    private boolean videoOffer;
    
    /**
     * Stores every argument as given, with no null checks; adBodyText serves both getAdBody and
     * getLocalizedDescription.
     */
    public Bee7ExternalOfferImpl(String id, Drawable icon, String name,
            boolean videoOffer, String ctaText, String adBodyText, OfferCallback offerCallback) {
        super();
        
        this.id = id;
        this.icon = icon;
        this.name = name;
        this.videoOffer = videoOffer;
        this.offerCallback = offerCallback;
        this.ctaText = ctaText;
        this.adBodyText = adBodyText;
    }
    
    @Deprecated
    public static Bee7ExternalOffer create(String id, Drawable icon, String name, boolean videoOffer, String ctaText, OfferCallback offerCallback) {
     // Passes an empty body text, so getAdBody and getLocalizedDescription return "" for offers
     // built this way.
     return new Bee7ExternalOfferImpl(id, icon, name, videoOffer, ctaText, "", offerCallback);
    }

    
    public static Bee7ExternalOffer create(String id, Drawable icon, String name, boolean videoOffer, String ctaText, String adBodyText, OfferCallback offerCallback) {
        return new Bee7ExternalOfferImpl(id, icon, name, videoOffer, ctaText, adBodyText, offerCallback);
    }

    @Override
    public String getAdBody() {
        return adBodyText;
    }

    @Override
    public Drawable getIcon() {
        return icon;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public boolean isValid(long campaignId) {
        // Accepts any campaign id, so this offer never fails a validity check.
        return true;
    }

    @Override
    public boolean isHidden() {
        return false;
    }

    @Override
    public boolean update(AppOffer.State state) {
        // Ignores the given state and reports false; getState keeps returning NOT_CONNECTED.
        return false;
    }

    @Override
    public int getOrPriority() {
        return 0;
    }

    /**
     * The value is discarded, so getOrPriority keeps returning 0.
     */
    @Override
    public void setOrPriority(int orPriority) {
    }

    /**
     * The value is discarded, so getPriority keeps returning 0.
     */
    @Override
    public void setPriority(int priority) {
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public long getCampaignId() {
        return 0;
    }

    @Override
    public String getLocalizedName() {
        // No localization takes place: the plain name is returned here and by
        // getLocalizedShortName.
        return name;
    }

    @Override
    public String getLocalizedShortName() {
        return name;
    }

    @Override
    public String getLocalizedDescription() {
        return adBodyText;
    }

    @Override
    public URL getIconUrl(AppOffer.IconUrlSize iconUrlSize) {
        // No icon URL exists for any size; the icon is only the Drawable passed at construction,
        // which getIcon and getIconDrawable also return.
        return null;
    }

    @Override
    public int getPriority() {
        return 0;
    }

    @Override
    public boolean showVideoButton() {
        // Comes straight from the videoOffer constructor argument.
        return videoOffer;
    }

    @Override
    public double getScore() {
        return 0;
    }

    @Override
    public double getAdjScore() {
        return 0;
    }

    @Override
    public int getImpCnt() {
        return 0;
    }

    @Override
    public double getImpProb() {
        return 0;
    }

    @Override
    public FrequencyCappingConfiguration.OfferType getOfferType() {
        // The offer type is the only constant here that tells this offer apart from model offers.
        return FrequencyCappingConfiguration.OfferType.EXTERNAL;
    }

    @Override
    public double getFreqCapProbImpForIdx(int idx) {
        return 0;
    }

    /**
     * Does nothing, so the listener is not called from here.
     */
    @Override
    public void getDefaultIconBitmap(Context context, AppOffer.IconUrlSize iconUrlSize,
            AppOfferDefaultIconListener appOfferDefaultIconListener) {  
    }

    @Override
    public AppOffer.State getState() {
        return AppOffer.State.NOT_CONNECTED;
    }

    @Override
    public boolean isShowGameWallTitle() {
        return false;
    }

    @Override
    public JSONObject toJson() {
        // Returns null, so this offer has no JSON form.
        return null;
    }

    @Override
    public String getVideoUrl() {
        return null;
    }

    @Override
    public String getCreativeUrl() {
        return null;
    }

    @Override
    public int getVideoReward() {
        return 0;
    }

    @Override
    public boolean isInnerApp() {
        return false;
    }

    @Override
    public Drawable getIconDrawable() {
        return icon;
    }

    @Override
    public long getLastPlayedTimestamp(Context context) {
        return 0;
    }

    @Override
    public void updateLastPlayedTimestamp(Context context) {
    }

    @Override
    public boolean showUserRatings() {
        return false;
    }

    @Override
    public double getUserRating() {
        return 0;
    }

    @Override
    public boolean getTestMode() {
        return false;
    }

    @Override
    public void startInnerApp() {
    }

    @Override
    public OfferCallback getOfferCallback() {
        return offerCallback;
    }

    @Override
    public String getCtaText() {
        return ctaText;
    }

    @Override
    public AppOfferV2.FlagType getFlag() {
        return null;
    }

    @Override
    public AppOfferV2.IconEffectType getIconEffect() {
        return null;
    }

    @Override
    public View getIconLayout() {
        return iconLayout;
    }

    /**
     * The only setter that keeps its value; getIconLayout returns it.
     */
    @Override
    public void setIconLayout(View iconLayout) {
        this.iconLayout = iconLayout;
    }

    @Override
    public boolean isShowAdLabel() {
        return false;
    }


}
