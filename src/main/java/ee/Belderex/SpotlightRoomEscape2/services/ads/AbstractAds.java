/*
 * Maps action names coming from the JavaScript side onto abstract ad operations, and reports ad
 * lifecycle events back as JSON messages that carry only an "action" key. Subclasses implement
 * video, interstitial and banner display, and call the protected notifier methods as their ad SDK
 * fires events.
 */
package ee.Belderex.SpotlightRoomEscape2.services.ads;

import android.app.Activity;

import ee.Belderex.SpotlightRoomEscape2.IJSBridge;
import ee.Belderex.SpotlightRoomEscape2.services.AbstractService;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class AbstractAds extends AbstractService {
    public AbstractAds(Activity activity, IJSBridge jsBridge) {
        super(activity, jsBridge);
    }

    /**
     * Matching is exact and case-sensitive. An unrecognised action does nothing, and a null action
     * throws NullPointerException.
     */
    public void handleAction(String action) {
        if (action.equals("showVideo")) {
            showVideo();
        } else if (action.equals("showInter")) {
            showInter();
        } else if (action.equals("showBanner")) {
            showBanner(true);
        } else if (action.equals("hideBanner")) {
            showBanner(false);
        }
    }
    @Override
    public void handleAction(String action, JSONObject data) {
        // The base service sees every message first; ad dispatch runs after it.
        super.handleAction(action, data);
        handleAction(action);
    }


    protected abstract void showVideo();
    protected abstract void showInter();
    protected abstract void showBanner(boolean show);
    protected void interClosed() {
        sendAction("interClosed");
    }
    protected void interLoaded() {
        sendAction("interLoaded");
    }
    protected void interFailed() {
        sendAction("interFailed");
    }
    protected void videoClosed() {
        sendAction("videoClosed");
    }
    protected void videoComplete() {
        sendAction("videoComplete");
    }
    protected void videoLoaded() {
        sendAction("videoLoaded");
    }
    protected void videoFailed() {
        sendAction("videoFailed");
    }

    /**
     * A JSONException is only printed, so the event is dropped without reaching JavaScript.
     */
    private void sendAction(String action) {
        try {
            JSONObject data = new JSONObject();
            data.put("action", action);
            jsBridge.toJS(data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
