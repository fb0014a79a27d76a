/*
 * Forwards analytics requests that arrive through the JS bridge to Firebase Analytics. A
 * "fireBaseInit" action gets the analytics instance and tells the page with an "onFireBaseInit"
 * message. A "fireBaseTrackEvent" action is turned into a parameter bundle and logged. Events sent
 * before initialization are dropped without a reply, because logging only runs once the analytics
 * field is set. Every event is logged under the SELECT_CONTENT name, with its own action and
 * category carried as parameters.
 */
package ee.Belderex.SpotlightRoomEscape2.services.firebase;

import android.app.Activity;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import ee.Belderex.SpotlightRoomEscape2.IJSBridge;
import ee.Belderex.SpotlightRoomEscape2.services.AbstractService;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class Firebase extends AbstractService{

    /**
     * Null until the fireBaseInit action runs; logEvent checks it before doing anything.
     */
    private FirebaseAnalytics analytics;

    public Firebase(Activity activity, IJSBridge jsBridge) {
        super(activity, jsBridge);
    }

    @Override
    public void handleAction(String action, JSONObject arguments) {
        super.handleAction(action, arguments);
        if (action.equals("fireBaseInit")) {
            initFB();
        } else if(action.equals("fireBaseTrackEvent")) {
            logEvent(arguments);
        } else if(action.equals("fireBaseTrackError")) {
            // errors are not reported
        }
    }

    private void initFB() {
        analytics = FirebaseAnalytics.getInstance(activity);
        try {
            JSONObject message = new JSONObject();
            message.put("action", "onFireBaseInit");
            // The reply tells the page that it can now send tracking events.
            jsBridge.toJS(message);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void logError(JSONObject arguments) {

            String desc = null;
            String extraParams = null;
            try {
                desc = arguments.getString("desc");
                extraParams = arguments.getString("extraParams");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            FirebaseCrashlytics.getInstance().log(extraParams);
            throw new RuntimeException(desc);
    }

    private void logEvent(JSONObject arguments) {
        // Events that arrive before fireBaseInit are ignored without any reply or error.
        if(analytics != null){
            try {
                String fbAction = null;
                String category = null;

                // fbAction, category and data are all optional; a missing one just leaves its
                // parameter out of the bundle.
                if (arguments.has("fbAction")) {
                    fbAction = replaceSpaces(arguments.getString("fbAction"));
                }

                if (arguments.has("category")) {
                    category = replaceSpaces(arguments.getString("category"));
                }

                JSONObject data =null;

                if (arguments.has("data")) {
                    data = arguments.getJSONObject("data");
                }

                Bundle paramsBundle = new Bundle();



                if(fbAction!= null) {
                    paramsBundle.putString("action", fbAction);
                }

                if (category != null) {
                    paramsBundle.putString("category", category);
                }


                if(data != null){
                    Iterator<String> keys =  data.keys();
                    while(keys.hasNext()) {
                        String key = keys.next();

                        // Numbers are stored by trying an Integer cast, then Double, then Float;
                        // for example 3 goes in as an int and 2.5 as a double. A value that none
                        // of these casts accepts throws out to the outer catch, so the whole event
                        // is not logged.
                        if(data.get(key) instanceof Number){

                            try{
                                paramsBundle.putInt(replaceSpaces(key), (Integer)data.get(key));
                            }catch(Exception e){

                                try{
                                    paramsBundle.putDouble(replaceSpaces(key), (Double)data.get(key));
                                }catch(Exception e2){
                                    paramsBundle.putFloat(replaceSpaces(key), (Float)data.get(key));
                                }
                            }

                        }else if(data.get(key) instanceof String){
                            // Strings are copied as they are; values of other types, such as
                            // booleans, nested objects or JSON null, are skipped.
                            paramsBundle.putString(replaceSpaces(key), (String)data.get(key));
                        }

                    }

                }

                // The event name is always the same, so events can only be told apart by their
                // action and category parameters.
                analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, paramsBundle);
            }catch (Exception e){
                e.printStackTrace();
            }


        }
    }

    /**
     * Used on bundle keys and on the action and category values; for example "level start" becomes
     * "level_start". A null input gives null.
     */
    private String replaceSpaces(String s){
        if(s!= null) {
            return s.replace(" ", "_");
        }else{
            return null;
        }
    }


}
