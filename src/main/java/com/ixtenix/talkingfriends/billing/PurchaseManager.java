package com.ixtenix.talkingfriends.billing;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * The app's in-app purchases. State changes go out on the EventBus: -200 when billing becomes
 * available, -202 (PurchaseStateChangeData) for each purchase state change.
 */
public interface PurchaseManager {

    enum PurchaseState {
        PURCHASED, CANCELED, ERROR
    }

    boolean isBillingAvailable();

    /**
     * Fires -200 with the products that have a price once billing is initialised.
     */
    void checkBillingSupported(List<String> productIds);

    boolean buy(String iapId);

    /**
     * @return the product's price from the billing config, or null
     */
    String getPrice(String iapId);

    void consume(String iapId);

    void consumeDebug();

    /**
     * The product types of the billing config ("consumable", "nonconsumable", "subscription").
     */
    class Util {

        private static Map<String, Map<String, String>> products = Collections.emptyMap();

        /**
         * The billing config's products by id; the purchase manager sets them when it loads it.
         */
        public static void setProducts(Map<String, Map<String, String>> products) {
            Util.products = products;
        }

        public static boolean isConsumable(String iapId) {
            return "consumable".equals(getType(iapId));
        }

        public static boolean isSubscription(String iapId) {
            return "subscription".equals(getType(iapId));
        }

        private static String getType(String iapId) {
            Map<String, String> product = products.get(iapId);
            return (product != null) ? product.get("type") : null;
        }
    }
}
