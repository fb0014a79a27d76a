/*
 * Declares the contract each native service handler implements: bridge actions with JSON
 * arguments, activity results, lifecycle callbacks, and a back-press veto.
 */
package ee.Belderex.SpotlightRoomEscape2;

import android.content.Intent;

import org.json.JSONObject;

public interface IActionHandler {
    void handleAction(String action, JSONObject arg);
    void handleActivityResult(int requestCode, int resultCode, Intent data);
    void onResume();
    void onPause();
    void onDestroy();
    Boolean backPressAllowed();
}
