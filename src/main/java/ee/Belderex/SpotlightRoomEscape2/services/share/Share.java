package ee.Belderex.SpotlightRoomEscape2.services.share;

import android.app.Activity;
import android.content.Intent;

import ee.Belderex.SpotlightRoomEscape2.IJSBridge;
import ee.Belderex.SpotlightRoomEscape2.services.AbstractService;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Opens the system share chooser with a plain-text link when the JS bridge sends a "share" action.
 */
public class Share extends AbstractService {

	public Share(Activity activity, IJSBridge jsBridge) {
		super(activity, jsBridge);
	}

	@Override
	public void handleAction(String action, JSONObject arguments) {
		super.handleAction(action, arguments);

		if (action.equals("share")) {
			share(arguments);
		}

	}

	private void share(JSONObject arguments) {
		Intent sendIntent = new Intent();
		sendIntent.setAction(Intent.ACTION_SEND);

		try {
			// A missing "link" key is only printed, so the chooser still opens with no text
			// attached.
			sendIntent.putExtra(Intent.EXTRA_TEXT, (String) arguments.get("link"));
		} catch (JSONException e) {
			e.printStackTrace();
		}

		sendIntent.setType("text/plain");
		// A null title lets the system use its default chooser heading.
		Intent shareIntent = Intent.createChooser(sendIntent, null);
		activity.startActivity(shareIntent);
	}

}
