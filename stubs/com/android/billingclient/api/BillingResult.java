// Stand-in for Google Play Billing (not served here); BillingClient holds the store, which answers unpaid.
package com.android.billingclient.api;

/**
 * Holds only the code; the real class also has getDebugMessage.
 */
public class BillingResult {
    private final int responseCode;

    BillingResult(int responseCode) {
        this.responseCode = responseCode;
    }

    public int getResponseCode() {
        return responseCode;
    }
}
