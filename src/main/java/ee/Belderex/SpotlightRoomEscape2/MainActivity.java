/*
 * Hosts a WebView that loads the bundled HTML page and passes JSON messages between its script and
 * native service handlers. Script calls fromJS with a JSON string, the action runs on the UI
 * thread, and handleAction sends it to each handler in a fixed order before handling quit, trace
 * and openLink itself. Handlers reply through toJS, which calls the page's fromJava function. Page
 * requests are served from internal storage when a matching file exists, otherwise from assets.
 * Lifecycle calls go to the ads handler, and activity results go to the billing and save handlers.
 */
package ee.Belderex.SpotlightRoomEscape2;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import ee.Belderex.SpotlightRoomEscape2.services.download.LevelDownload;
import ee.Belderex.SpotlightRoomEscape2.services.firebase.Firebase;
import ee.Belderex.SpotlightRoomEscape2.services.share.Share;
import ee.Belderex.SpotlightRoomEscape2.services.sol.SolReader;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.net.URLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity implements IJSBridge, IActionHandler {

    private WebView webView;

    private IActionHandler ads;
    private IActionHandler billing;
    private IActionHandler save;
    private IActionHandler solReader;
    private IActionHandler firebase;
    private IActionHandler share;
    private IActionHandler download;

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 1 is handled here; an empty or denied result counts as revoked for the
        // download handler.
        if (requestCode == 1) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                download.handleAction("write_granted", null);
            } else {
                download.handleAction("write_revoked", null);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Billing and save are loaded by reflection, so either may be null and is skipped.
        if (billing != null) billing.handleActivityResult(requestCode, resultCode, data);
        if (save!= null) save.handleActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        this.webView = findViewById(R.id.webView);
        WebSettings webSettings = webView.getSettings();
        // The force-dark setting exists only from Android 10 (Q) onward.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            webSettings.setForceDark(WebSettings.FORCE_DARK_ON);
        }
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowContentAccess(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setAllowFileAccessFromFileURLs(true);
        webSettings.setAllowUniversalAccessFromFileURLs(true);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setDomStorageEnabled(true);

        // Exposes this activity to page script as the global jsBridge; only methods marked
        // @JavascriptInterface, here fromJS, can be called from the page.
        this.webView.addJavascriptInterface(this,"jsBridge");
        this.webView.loadUrl("file:android_asset/index.html");

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Store schemes and web URLs leave the WebView and open in another app; returning
                // true stops the WebView from loading them.
                if (startDeepLinkIntent(url)) return true;
                return super.shouldOverrideUrlLoading(view, url);
            }

            // Serve a file from internal storage when present, otherwise fall back to the bundled asset.
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {

                String requested = request.getUrl().toString().replace("file:///android_asset/", "").split("\\?")[0];

                try {
                    // A missing file makes FileInputStream throw FileNotFoundException, an
                    // IOException, which sends the request on to the bundled asset.
                    final File file = new File(getFilesDir() + "/" + requested);
                    final FileInputStream stream = new FileInputStream(file);
                    // The MIME type is guessed from the extension; an unknown extension is served
                    // as text/html.
                    String mimeType = URLConnection.guessContentTypeFromName(requested);
                    return new WebResourceResponse(mimeType != null ? mimeType : "text/html", "utf-8", stream);
                } catch (IOException e) {
                    System.out.println("Loading via default URL: " + requested);
                    return super.shouldInterceptRequest(view, request);
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                System.out.println(description + "; error code: " + errorCode);
            }
        });

        // These three are created by class name, so each field is null when its class or
        // constructor cannot be loaded.
        this.ads = getInstance("ads.AdmobAds");
        this.billing = getInstance("GooglePlayBilling");
        this.save = getInstance("GooglePlaySave");
        this.solReader = new SolReader(this, this);
        this.firebase = new Firebase(this, this);
        this.share = new Share(this, this);
        this.download = new LevelDownload(this, this);
    }

    /**
     * Resolves the name relative to the services package and needs a public (Activity, IJSBridge)
     * constructor; every failure is printed and returns null.
     */
    private IActionHandler getInstance(String path) {
        try {
            Constructor c = Class.forName("ee.Belderex.SpotlightRoomEscape2.services." + path).getConstructor(Activity.class, IJSBridge.class);
            return (IActionHandler) c.newInstance(this, this);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * WebView calls this on a background thread, so the JSON is parsed here and the action runs on
     * the UI thread; invalid JSON is printed and dropped.
     */
    @Override
    @JavascriptInterface
    public void fromJS(String json) {

        try {
            JSONObject data = new JSONObject(json);

            runOnUiThread(() -> {
                String action = null;
                try {
                    // Without an action key, action stays null and the message is ignored.
                    action = data.getString("action");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (action != null) {
                    // For fireBaseTrackError an exception from a handler is not caught here; for
                    // every other action it is printed and swallowed.
                    if (action.equals("fireBaseTrackError")) {
                        readyToHandleAction(action, data);
                    } else {
                        try {
                            readyToHandleAction(action, data);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void readyToHandleAction(String action, JSONObject data) {
        handleAction(action, data);
    }

    @Override
    public void toJS(String json) {
        // Posted to the WebView so handlers may call it from any thread; the JSON text becomes the
        // literal argument, e.g. {"action":"x"} runs fromJava({"action":"x"}).
        webView.post(() -> webView.loadUrl("javascript:fromJava(" + json + ")"));
    }

    /**
     * Hides the status and navigation bars; sticky immersive mode lets a swipe show them briefly.
     * onResume calls this, so it is reapplied each time the activity returns.
     */
    private void setFullScreen() {
        this.webView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                View.SYSTEM_UI_FLAG_FULLSCREEN);
    }

    @Override
    public void toJS(JSONObject json) {
        toJS(json.toString());
    }

    @Override
    public void onBackPressed() {
        // The ads handler can veto the press; the default back behaviour never runs, so the page
        // gets a backPressed message and the activity does not close.
        if (!ads.backPressAllowed()) return;
        try {
            JSONObject data = new JSONObject();
            data.put("action", "backPressed");
            toJS(data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        setFullScreen();
        if (ads != null) ads.onResume();
    }

    /**
     * Present only to satisfy IActionHandler; the activity itself never blocks back presses.
     */
    @Override
    public Boolean backPressAllowed() {
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
        if (ads != null) ads.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (ads != null) ads.onDestroy();
    }


    /**
     * Each action goes to each handler, and each handler decides whether it applies; the order is
     * firebase, ads, billing, save, solReader, share, download, then the local actions below.
     */
    @Override
    public void handleAction(String action, JSONObject arg) {

        if (firebase != null) this.firebase.handleAction(action, arg);
        if (ads != null) this.ads.handleAction(action, arg);
        if (billing != null) this.billing.handleAction(action, arg);
        if (save != null) this.save.handleAction(action, arg);
        if (solReader != null) this.solReader.handleAction(action, arg);
        this.share.handleAction(action, arg);
        this.download.handleAction(action, arg);

        // Finishes the activity, then ends the whole process.
        if (action.equals("quit")) {
            finish();
            System.exit(0);
            return;
        }
        if (action.equals("trace")) {
            System.out.println(arg);
            return;
        }

        if (action.equals("openLink")) {
            try {
                String url = arg.getString("url");
                // External-scheme links open in another app; any other URL loads in the WebView. A
                // missing url key is printed and ignored.
                if (startDeepLinkIntent(url)) return;

                this.webView.loadUrl(url);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return;
        }
    }

    private boolean startDeepLinkIntent(String url) {

        // Prefix checks are case-sensitive, and plain http and https links also count, so web
        // pages open outside the app.
        if (url.startsWith("market://")
                || url.startsWith("hiapplink://")
                || url.startsWith("appmarket://")
                || url.startsWith("http://")
                || url.startsWith("https://")) {

            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            startActivity(intent);

            return true;
        }
        return false;
    }

    /**
     * Left empty because the activity gets results through onActivityResult and passes them to its
     * handlers.
     */
    @Override
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {}

}
