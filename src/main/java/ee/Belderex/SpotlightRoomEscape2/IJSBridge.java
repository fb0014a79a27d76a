/*
 * Contract for a two-way JSON channel between page script and native code.
 */
package ee.Belderex.SpotlightRoomEscape2;

import org.json.JSONObject;

public interface IJSBridge {
    void fromJS(String json);
    void toJS(String json);
    void toJS(JSONObject json);
}
