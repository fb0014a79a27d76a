/*
 * Connects the app's billing flow to the Google Play Billing Library for one-time in-app products.
 * init() builds one BillingClient with this object as purchase listener, and connect() must
 * succeed before the query, buy and consume calls are useful. loadBillingProducts() queries
 * details for the given SKUs, caches them and reports a JSON summary. billingBuy() looks the
 * product up in that cache, so products have to be loaded first. The purchase outcome arrives
 * later in onPurchasesUpdated(), while loadBillingInv() reports owned purchases and
 * billingConsume() consumes one by its token; every result is passed to the base class's success
 * or fail hooks.
 */
package ee.Belderex.SpotlightRoomEscape2.services;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryProductDetailsResult;
import com.android.billingclient.api.QueryPurchasesParams;

import ee.Belderex.SpotlightRoomEscape2.IJSBridge;
import ee.Belderex.SpotlightRoomEscape2.services.billing.AbstractBilling;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GooglePlayBilling extends AbstractBilling implements PurchasesUpdatedListener {
    /**
     * Assigned in init(), which runs from the base constructor, so it is set before any other
     * method can run.
     */
    private BillingClient billingClient;
    /**
     * One listener shared by every consume call; it ignores the token and reports only whether the
     * response code was OK.
     */
    private ConsumeResponseListener consumeListener;
    /**
     * Cache from the most recent product-details query, replaced whole by setProductDetailsList();
     * until products load it is empty and every buy fails.
     */
    private List<ProductDetails> productDetailsList = new ArrayList<>();

    public GooglePlayBilling(Activity activity, IJSBridge jsBridge) {
        super(activity, jsBridge);
    }

    @Override
    protected void init() {
        super.init();

        // Allows pending one-time purchases; these arrive with a state other than PURCHASED, which
        // handlePurchase() and loadBillingInv() skip.
        PendingPurchasesParams pendingPurchasesParams =
                PendingPurchasesParams.newBuilder().enableOneTimeProducts().build();

        billingClient = BillingClient.newBuilder(activity)
                .enablePendingPurchases(pendingPurchasesParams)
                .setListener(this)
                .build();
        consumeListener = (billingResult, purchaseToken) -> {
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                consumeSuccess();
            } else {
                consumeFail();
            }
        };
    }

    public void setProductDetailsList(List<ProductDetails> productDetailsList) {
        this.productDetailsList = productDetailsList;
    }


    @Override
    protected void billingConsume(String purchaseToken) {
        ConsumeParams consumeParams =
                ConsumeParams.newBuilder()
                        .setPurchaseToken(purchaseToken)
                        .build();
        // Asynchronous: the outcome reaches consumeListener, not the caller.
        billingClient.consumeAsync(consumeParams, consumeListener);
    }

    @Override
    protected void billingBuy(String productId) {
        // Find product details by product id
        ProductDetails productDetails = null;
        // Linear search of the cached details; the first product with a matching id is used.
        for (ProductDetails pd : productDetailsList) {
            if (pd.getProductId().equals(productId)) {
                productDetails = pd;
                break;
            }
        }
        // The id was not in the last loaded product list, or no products were loaded.
        if (productDetails == null) {
            purchaseFail();
            return;
        }
        // Use the product details
        if (productDetails.getOneTimePurchaseOfferDetails() == null) {
            // A product without a one-time offer cannot go through this flow, so it is also
            // reported as a failed purchase.
            purchaseFail();
            return;
        }
        List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList =
                Collections.singletonList(
                        BillingFlowParams.ProductDetailsParams.newBuilder()
                                // "productDetails" comes from queryProductDetailsAsync()
                                .setProductDetails(productDetails)
                                .build()
                );

        // One product per flow; the result does not come back here but through
        // onPurchasesUpdated().
        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(productDetailsParamsList)
                .build();
        // Launch the billing flow
        billingClient.launchBillingFlow(activity, billingFlowParams);
    }

    @Override
    protected void loadBillingInv() {
        // Only in-app product purchases are queried, matching the product type used everywhere
        // else in this class.
        QueryPurchasesParams queryPurchasesParams = QueryPurchasesParams.newBuilder()
                .setProductType(BillingClient.ProductType.INAPP)
                .build();
        billingClient.queryPurchasesAsync(queryPurchasesParams, (billingResult, list) -> {
            try {
                JSONArray invArr = new JSONArray();
                for (Purchase purchase : list) {
                    // Pending and other unfinished purchases are left out of the inventory.
                    if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
                        continue;
                    }
                    // Each entry is the purchase's original JSON as Play returned it; one parse
                    // failure drops the whole inventory and reports billingInvFail().
                    invArr.put(new JSONObject(purchase.getOriginalJson()));
                }
                billingInvSuccess(invArr);
            } catch (Exception e) {
                e.printStackTrace();
                billingInvFail();
            }
        });
    }


    @Override
    protected void loadBillingProducts(JSONArray skus) {
        // Every SKU is queried as an in-app product.
        List<QueryProductDetailsParams.Product> productList = new ArrayList<>();
        for (int i = 0; i < skus.length(); i++) {
            try {
                String sku = skus.getString(i);
                productList.add(
                        QueryProductDetailsParams.Product.newBuilder()
                                .setProductId(sku)
                                .setProductType(BillingClient.ProductType.INAPP)
                                .build());
            } catch (JSONException e) {
                // An entry that cannot be read as a string is skipped, and the remaining SKUs are
                // still queried.
                e.printStackTrace();
            }
        }
        QueryProductDetailsParams queryProductDetailsParams =
                QueryProductDetailsParams.newBuilder()
                        .setProductList(productList)
                        .build();
        billingClient.queryProductDetailsAsync(
                queryProductDetailsParams,
                new ProductDetailsResponseListener() {
                    @Override
                    public void onProductDetailsResponse(
                            BillingResult billingResult,
                            QueryProductDetailsResult queryProductDetailsResult) {
                        // process returned productDetailsList
                        try {
                            List<ProductDetails> productDetails = queryProductDetailsResult.getProductDetailsList();
                            // The cache is replaced with exactly what this query returned, so
                            // billingBuy() only finds products from the latest load.
                            setProductDetailsList(productDetails);

                            JSONArray productDetailsArr = new JSONArray();
                            for (ProductDetails pd : productDetails) {
                                JSONObject obj = new JSONObject();
                                obj.put("productId", pd.getProductId());
                                obj.put("title", pd.getTitle());
                                obj.put("description", pd.getDescription());
                                ProductDetails.OneTimePurchaseOfferDetails offer = pd.getOneTimePurchaseOfferDetails();
                                // Price keys are present only when a one-time offer exists, so the
                                // JS side must handle products without them.
                                if (offer != null) {
                                    obj.put("price", offer.getFormattedPrice());
                                    // Micros are millionths of the currency unit, so a price of
                                    // 1.99 arrives as 1990000.
                                    obj.put("priceAmountMicros", offer.getPriceAmountMicros());
                                    obj.put("priceCurrencyCode", offer.getPriceCurrencyCode());
                                }
                                productDetailsArr.put(obj);
                            }
                            billingProductsSuccess(productDetailsArr);
                        } catch (Exception e) {
                            e.printStackTrace();
                            billingProductsFail();
                        }

                    }
                }
        );
    }

    @Override
    protected void connect() {
        // Asynchronous; no retry is made here, and the caller decides what to do after a failure.
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    connectionSuccess();
                } else {
                    connectionFail();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // A disconnect after a successful setup is also reported as connectionFail().
                connectionFail();
            }
        });
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {
        // Any non-OK code, including a user cancel, or a null list, ends in one purchaseFail().
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && list != null) {
            for (Purchase purchase : list) {
                // A single update can carry several purchases, and each one is handled on its own.
                handlePurchase(purchase);
            }
        } else {
            purchaseFail();
        }
    }

    private void handlePurchase(Purchase purchase) {
        // Handle the purchase
        if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
            // Pending purchases produce no callback here; they show up later through a new update
            // or in the inventory.
            return;
        }
        try {
            JSONObject purchaseJSON = new JSONObject(purchase.getOriginalJson());
            // The full purchase JSON, including its purchase token, goes to the base class;
            // consuming it is a separate billingConsume() call.
            billingPurchaseSuccess(purchaseJSON);
        } catch (JSONException e) {
            // If parsing fails, neither success nor failure is reported for this purchase.
            e.printStackTrace();
        }
    }
}
