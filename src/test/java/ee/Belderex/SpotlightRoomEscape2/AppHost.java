package ee.Belderex.SpotlightRoomEscape2;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

/** Starts MainActivity under Robolectric and plays the page's part: sends actions, reads the answers. */
final class AppHost {
    private static final String PREFIX = "javascript:fromJava(";

    /**
     * setup() carries the activity through create, start and resume, so it loads its page before
     * any test runs.
     */
    final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    final WebView webView = activity.findViewById(R.id.webView);
    /**
     * Starts at the page the activity loaded, so that page is never taken for an answer.
     */
    private String lastUrl = shadowOf(webView).getLastLoadedUrl();

    /** The page's call, e.g. send("{action:'showVideo'}"). */
    void send(String json) {
        activity.fromJS(json);
    }

    /** Runs the posted work one task at a time and returns every answer the page got, in order. */
    List<JSONObject> answers() throws JSONException {
        List<JSONObject> answers = new ArrayList<>();
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // One task at a time, so an answer that a later task replaces in the same run is still
        // caught.
        while (!looper.isIdle()) {
            looper.runOneTask();
            String url = shadowOf(webView).getLastLoadedUrl();
            // Each answer is a new string, so the same answer twice is still seen twice.
            if (url != lastUrl && url.startsWith(PREFIX)) {
                // Strips "javascript:fromJava(" and the closing ")", leaving the JSON argument.
                answers.add(new JSONObject(url.substring(PREFIX.length(), url.length() - 1)));
            }
            lastUrl = url;
        }
        return answers;
    }

    /** The actions of the answers, in order. */
    List<String> actions() throws JSONException {
        List<String> actions = new ArrayList<>();
        for (JSONObject answer : answers()) {
            actions.add(answer.getString("action"));
        }
        return actions;
    }

    /** The only answer, which must name the given action. */
    JSONObject answer(String action) throws JSONException {
        List<JSONObject> answers = answers();
        // Fails on no answer, on several, or on a different action.
        if (answers.size() != 1 || !action.equals(answers.get(0).optString("action"))) {
            fail("expected one " + action + ", got " + answers);
        }
        return answers.get(0);
    }
}
