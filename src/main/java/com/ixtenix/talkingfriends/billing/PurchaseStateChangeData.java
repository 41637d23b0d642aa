/*
 * Immutable pair of a product id and its new purchase state, each set once in the constructor;
 * nothing checks either for null.
 */
package com.ixtenix.talkingfriends.billing;

/**
 * The data of event -202: a product's new purchase state.
 */
public class PurchaseStateChangeData {

    private final PurchaseManager.PurchaseState purchaseState;
    private final String itemId;

    public PurchaseStateChangeData(PurchaseManager.PurchaseState purchaseState, String itemId) {
        this.purchaseState = purchaseState;
        this.itemId = itemId;
    }

    public PurchaseManager.PurchaseState getPurchaseState() {
        return purchaseState;
    }

    public String getItemId() {
        return itemId;
    }
}
