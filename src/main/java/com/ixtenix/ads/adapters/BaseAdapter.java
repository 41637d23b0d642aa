package com.ixtenix.ads.adapters;

import android.app.Activity;
import android.content.Context;

import com.ixtenix.ads.AdUnit;
import com.ixtenix.ads.interfaces.O7AdInfo;
import com.ixtenix.ads.interfaces.O7AdType;
import com.ixtenix.ads.interfaces.O7LoadStatus;
import com.ixtenix.funnetworks.util.Logger;
import com.ixtenix.funnetworks.util.Util;
import com.ixtenix.o7sdk.GridHelper;

import org.json.JSONObject;

/**
 * One ad provider's adapter for one ad type. Its grid name picks its params in the grid
 * ("ad.providers.<gridName>"); what it loads, shows, clicks and closes goes to the ad unit that
 * owns it.
 */
public abstract class BaseAdapter<G extends BaseAdapter.GridParams> implements O7AdInfo {

    private static final String TAG = BaseAdapter.class.getSimpleName();

    private final String gridName;
    private final O7AdType adType;
    private G gridParams;
    private AdUnit adUnit;

    public BaseAdapter(Context context, String gridName, O7AdType adType) {
        this.gridName = gridName;
        this.adType = adType;
    }

    /**
     * Reads the grid params, so subclasses use them only after this.
     */
    public void setup(Activity activity) {
        gridParams = newGridParams();
        try {
            JSONObject providers = new JSONObject(GridHelper.getInstance().getGridFileContents())
                    .getJSONObject("ad").getJSONObject("providers");
            gridParams = (G) Util.JSONStringToObj(providers.getJSONObject(gridName).toString(), gridParams.getClass());
        } catch (Exception e) {
            Logger.error(TAG, "No grid params for " + gridName + ": " + e);
        }
        Logger.debug(TAG, "Setup " + adType + " adapter " + gridName + ": " + gridParams.getParams());
    }

    public abstract void fetch(Activity activity);

    public abstract void show(Activity activity);

    public abstract String getPlacementId();

    protected abstract G newGridParams();

    public G getGridParams() {
        return gridParams;
    }

    public String getAdProviderBEIdentifier() {
        return gridName;
    }

    @Override
    public O7AdType getAdType() {
        return adType;
    }

    @Override
    public BaseAdapter<G> getAdapter() {
        return this;
    }

    public void setAdUnit(AdUnit adUnit) {
        this.adUnit = adUnit;
    }

    protected void onAdLoadSuccess() {
        if (adUnit != null) adUnit.onAdLoadSuccess(this);
    }

    protected void onAdLoadFailed(O7LoadStatus status) {
        if (adUnit != null) adUnit.onAdLoadFailed(status);
    }

    protected void onAdShowSuccess() {
        if (adUnit != null) adUnit.onAdShowSuccess(this);
    }

    protected void onAdClicked() {
        if (adUnit != null) adUnit.onAdClicked(this);
    }

    protected void onAdClosed(boolean reward) {
        if (adUnit != null) adUnit.onAdClosed(this, reward);
    }

    /**
     * An adapter's params from the grid; public fields are filled by name.
     */
    public abstract static class GridParams {

        protected abstract String getParams();
    }
}
