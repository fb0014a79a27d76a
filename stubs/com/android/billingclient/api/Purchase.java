// Stand-in for Google Play Billing (not served here); BillingClient holds the store, which answers unpaid.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

public class Purchase {

    public static final class PurchaseState {
        public static final int PURCHASED = 1;
    }

    final String purchaseToken;
    private final String originalJson;

    Purchase(String productId, String purchaseToken) {
        this.purchaseToken = purchaseToken;
        try {
            // Holds only productId and purchaseToken, unlike the real purchase JSON.
            this.originalJson = new JSONObject().put("productId", productId).put("purchaseToken", purchaseToken).toString();
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** The store keeps no pending purchases: every purchase it holds is paid. */
    public int getPurchaseState() {
        return PurchaseState.PURCHASED;
    }

    public String getOriginalJson() {
        return originalJson;
    }
}
