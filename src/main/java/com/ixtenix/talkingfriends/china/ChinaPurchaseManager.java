package com.ixtenix.talkingfriends.china;

import android.app.Activity;

import com.ixtenix.funnetworks.util.Log;
import com.ixtenix.funnetworks.util.NonObfuscatable;
import com.ixtenix.o7sdk.O7Events;
import com.ixtenix.o7sdk.O7SDK;
import com.ixtenix.talkingfriends.billing.PurchaseManager;
import com.ixtenix.talkingfriends.billing.PurchaseStateChangeData;
import com.ixtenix.talkingfriends.event.EventBus;
import com.ixtenix.talkingfriends.event.EventListener;

import org.json.JSONObject;

import java.io.InputStream;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Base of a Chinese channel's purchase manager; the channel's subclass opens its pay centre and
 * reports the outcome to purchaseStateChange. The billing config, the asset "billing_config.json",
 * holds "preferences" ("is_landscape") and "products": per product id its "bdId" (the pay
 * platform's id), "price" (e.g. "6元"), "name" and "type".
 */
public abstract class ChinaPurchaseManager implements PurchaseManager, EventListener {

    private static final String TAG = ChinaPurchaseManager.class.getName();
    private static final String BILLING_CONFIG = "billing_config.json";

    protected final Activity activity;
    private final EventBus eventBus;
    private final O7Events o7Events;

    protected Preferences preferences = new Preferences();
    protected Map<String, Map<String, String>> priceList = new HashMap<>();
    protected boolean isBillingInitialized;
    protected String ANALYTICS_BILLING_PARAM_KEY;
    protected String lastTransaction_iapId;

    public static class Preferences implements NonObfuscatable {
        public String is_landscape = "false";
    }

    public ChinaPurchaseManager(Activity activity, EventBus eventBus) {
        this.activity = activity;
        this.eventBus = eventBus;
        o7Events = new O7Events(activity);
        loadBillingConfig();
        Util.setProducts(priceList);
        eventBus.addListener(-10, this);
    }

    private void loadBillingConfig() {
        try (InputStream in = activity.getAssets().open(BILLING_CONFIG)) {
            JSONObject config = new JSONObject(com.ixtenix.funnetworks.util.Util.streamToString(in));
            preferences = com.ixtenix.funnetworks.util.Util.JSONStringToObj(config.getJSONObject("preferences").toString(), Preferences.class);
            JSONObject products = config.getJSONObject("products");
            for (Iterator<String> ids = products.keys(); ids.hasNext(); ) {
                String id = ids.next();
                JSONObject product = products.getJSONObject(id);
                Map<String, String> values = new HashMap<>();
                for (Iterator<String> keys = product.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    values.put(key, product.getString(key));
                }
                priceList.put(id, values);
            }
        } catch (Exception e) {
            Log.e(TAG, "Billing config error: " + e.getMessage());
        }
    }

    /**
     * Starts the channel's statistics; the pay platform's statistics need nothing more here.
     */
    protected void initStatistSdk() {
    }

    @Override
    public void onEvent(int event, Object data) {
        if (event == -10) {
            quitWithCustomAd();
        }
    }

    @Override
    public boolean isBillingAvailable() {
        return isBillingInitialized;
    }

    @Override
    public void checkBillingSupported(List<String> productIds) {
        if (!isBillingInitialized || productIds == null) return;
        List<String> available = new ArrayList<>();
        for (String id : productIds) {
            if (getPrice(id) != null) available.add(id);
        }
        eventBus.fireEvent(-200, available);
    }

    public boolean buy(String iapId, String developerPayload) {
        lastTransaction_iapId = iapId;
        return true;
    }

    @Override
    public String getPrice(String iapId) {
        Map<String, String> product = priceList.get(iapId);
        return (product != null) ? product.get("price") : null;
    }

    /**
     * The pay platform keeps no owned items, so there is nothing to consume.
     */
    @Override
    public void consume(String iapId) {
    }

    @Override
    public void consumeDebug() {
    }

    /**
     * A completed purchase is logged as the IAP event (price in fen) and makes the user a paying
     * user; every state change then goes out as -202.
     */
    protected void purchaseStateChange(PurchaseState state, String iapId) {
        Log.d(TAG, "Purchase state " + state + " for " + iapId);
        if (state == PurchaseState.PURCHASED) {
            Map<String, String> product = priceList.get(iapId);
            int unitPrice = new BigDecimal(product.get("price").replace("元", "")).movePointRight(2).intValue();
            o7Events.addEventInAppPurchase(iapId, product.get("name"), "CNY", 1, unitPrice);
            O7SDK.setIsPayingUser(true);
        }
        eventBus.fireEvent(-202, new PurchaseStateChangeData(state, iapId));
    }

    /**
     * @return whether a custom quit (the channel's exit dialog) was shown
     */
    public boolean quitWithCustomAd() {
        return false;
    }
}
