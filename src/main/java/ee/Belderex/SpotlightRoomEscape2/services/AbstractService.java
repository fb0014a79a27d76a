/*
 * Base for native services that the JS bridge drives: it holds the host activity and the bridge
 * for subclasses, and gives do-nothing defaults for actions, activity results and lifecycle hooks,
 * with back presses allowed unless a subclass says otherwise.
 */
package ee.Belderex.SpotlightRoomEscape2.services;

import android.app.Activity;
import android.content.Intent;

import ee.Belderex.SpotlightRoomEscape2.IActionHandler;
import ee.Belderex.SpotlightRoomEscape2.IJSBridge;

import org.json.JSONObject;

public abstract class AbstractService implements IActionHandler {

    protected final Activity activity;
    protected final IJSBridge jsBridge;

    public AbstractService(Activity activity, IJSBridge jsBridge) {
        this.activity = activity;
        this.jsBridge = jsBridge;
        // init() runs inside this constructor, before a subclass's field initializers and
        // constructor body, so a field set in an overriding init() is overwritten if that field
        // also has an initializer.
        init();
    }

    protected void init() {
    }

    public void handleAction(String action, JSONObject data) {

    }

    @Override
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {

    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    public Boolean backPressAllowed() {
        return true;
    }
}
