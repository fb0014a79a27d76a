/*
 * Answers "getSharedObject" requests from the JS bridge by loading a .sol file from app storage,
 * converting it to JSON with SolToJson, and sending it back as a "handleSharedObject" message. The
 * slot name is mapped to a relative file name and joined to a fixed directory under the app's data
 * folder before reading. The reply is sent even when reading fails.
 */
package ee.Belderex.SpotlightRoomEscape2.services.sol;

import android.app.Activity;
import android.content.Context;

import ee.Belderex.SpotlightRoomEscape2.IJSBridge;
import ee.Belderex.SpotlightRoomEscape2.R;
import ee.Belderex.SpotlightRoomEscape2.services.AbstractService;
import ee.Belderex.SpotlightRoomEscape2.services.utils.SolToJson;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class SolReader extends AbstractService{

	/**
	 * Set in init, so readFile needs init to have run before any action arrives.
	 */
	private Context context;



	public SolReader(Activity activity, IJSBridge jsBridge) {
		super(activity, jsBridge);
	}

	@Override
	protected void init() {
		super.init();
		context = activity.getApplicationContext();

	}


	@Override
	public void handleAction(String action, JSONObject arguments) {
		super.handleAction(action, arguments);

		if (action.equals("getSharedObject")) {
			try {
				String solName = (String) arguments.get("slotName");
				readFile(parseFileName(solName));

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	// Names longer than 27 characters are split into a "#"-suffixed folder and a 27-character file name.
	private String parseFileName(String rawFileName){
		int raw_len = rawFileName.length();
		if(raw_len <= 27){
			return rawFileName + ".sol";
		}else{
			// Example: a 30-character name gives first_len 3, so its first 3 characters plus "#"
			// form the folder and its last 27 characters the file, as in "abc#/<27 chars>.sol".
			int first_len = raw_len - 27;
			String part1 = rawFileName.substring(0, first_len);
			String part2 = rawFileName.substring(first_len, raw_len);
			return part1 + "#/" + part2 + ".sol";
		}
	}

	private void readFile(String fileName) {
		System.out.println("*** SolReader.readFile: " + fileName);
		JSONObject jsonObject = null;
		try {
			// Any failure here, such as a missing file, is only printed and leaves jsonObject
			// null.
			String path = context.getApplicationInfo().dataDir + "/ee.Belderex.SpotlightRoomEscape2/" + activity.getString(R.string.sol_path) + "/" + fileName;
			try (InputStream inputStream = new FileInputStream(new File(path))) {
				jsonObject = SolToJson.get(inputStream);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		handleResult(jsonObject);
	}

	private void handleResult(JSONObject jsonObject) {
		System.out.println("*** SolReader: result: " + jsonObject);
		try {
			JSONObject message = new JSONObject();
			message.put("action", "handleSharedObject");
			// In Android's org.json, putting a null value removes the key, so a failed read
			// reaches the page as a message with no data field.
			message.put("data", jsonObject);
			jsBridge.toJS(message);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}


}
