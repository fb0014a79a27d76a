/*
 * Turns billing requests from JavaScript (connect, load products, load inventory, buy, consume)
 * into abstract store operations. Results go back as JSON messages named by "action"; the
 * inventory, product and purchase success messages also carry a "data" payload. Each incoming
 * message goes to the base service first, then is matched by exact name, and unknown names are
 * ignored. Subclasses implement the store-specific calls and invoke the protected reporters when
 * the store answers.
 */
package ee.Belderex.SpotlightRoomEscape2.services.billing;

import android.app.Activity;

import ee.Belderex.SpotlightRoomEscape2.IJSBridge;
import ee.Belderex.SpotlightRoomEscape2.services.AbstractService;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class AbstractBilling extends AbstractService {

    public AbstractBilling(Activity activity, IJSBridge jsBridge) {
        super(activity, jsBridge);
    }

    @Override
    public void handleAction(String action, JSONObject data) {
        super.handleAction(action, data);
        if (action.equals("initBilling")) {
            connect();
        } else if (action.equals("loadBillingProducts")) {
            try {
                // A missing or non-array "idList" throws JSONException. It is only printed, so
                // JavaScript receives no failure message.
                JSONArray idList  = data.getJSONArray("idList");
                loadBillingProducts(idList);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (action.equals("loadBillingInv")) {
            loadBillingInv();
        } else if (action.equals("billingBuy")) {
            try {
                // A missing key is caught and printed. A value that is not a string, such as the
                // number 5, throws an uncaught ClassCastException instead.
                String productId = (String)data.get("productId");
                billingBuy(productId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (action.equals("billingConsume")) {
            try {
                // Same handling as productId: a missing token is printed, and a non-string token
                // throws ClassCastException.
                String token = (String)data.get("token");
                billingConsume(token);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    protected abstract void connect();
    protected abstract void loadBillingProducts(JSONArray idList);
    protected abstract void loadBillingInv();
    protected abstract void billingBuy(String productId);
    protected abstract void billingConsume(String token);

    /**
     * Each reporter builds {"action": name} and sends it over the bridge. A JSONException is
     * printed and the message is lost.
     */
    protected void consumeFail() {
        try {
            JSONObject data = new JSONObject();
            data.put("action", "billingConsumeFail");
            jsBridge.toJS(data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    protected void consumeSuccess() {
        try {
            JSONObject data = new JSONObject();
            data.put("action", "billingConsumeSuccess");
            jsBridge.toJS(data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    protected void connectionSuccess() {
        try {
            JSONObject data = new JSONObject();
            data.put("action", "billingInitSuccess");
            jsBridge.toJS(data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    protected void connectionFail() {
        try {
            JSONObject data = new JSONObject();
            data.put("action", "billingInitFail");
            jsBridge.toJS(data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    protected void purchaseFail() {
        try {
            JSONObject data = new JSONObject();
            data.put("action", "billingPurchaseFail");
            jsBridge.toJS(data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The items array is placed under "data" as given; no copy or validation happens here.
     */
    protected void billingInvSuccess(JSONArray items) {
        try {
            JSONObject data = new JSONObject();
            data.put("action", "billingInvSuccess");
            data.put("data", items);
            jsBridge.toJS(data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    protected void billingInvFail() {
        try {
            JSONObject data = new JSONObject();
            data.put("action", "billingInvFail");
            jsBridge.toJS(data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Products are forwarded under "data" in the same way as inventory.
     */
    protected void billingProductsSuccess(JSONArray products) {
        try {
            JSONObject data = new JSONObject();
            data.put("action", "billingProductsSuccess");
            data.put("data", products);
            jsBridge.toJS(data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    protected void billingProductsFail() {
        try {
            JSONObject data = new JSONObject();
            data.put("action", "billingProductsFail");
            jsBridge.toJS(data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Unlike the other payloads, this one is a single JSON object rather than an array.
     */
    protected void billingPurchaseSuccess(JSONObject purchases) {
       try {
            JSONObject data = new JSONObject();
            data.put("action", "billingPurchaseSuccess");
            data.put("data", purchases);
            jsBridge.toJS(data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
