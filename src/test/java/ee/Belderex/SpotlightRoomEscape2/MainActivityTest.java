/*
 * Checks the activity's wiring to the page through AppHost: startup state, an action answered
 * through the bridge, printing, link and deep-link handling, the back button, sharing, and serving
 * files from the app's files folder in place of bundled assets. Intents the activity starts are
 * read back from Robolectric's shadow of the activity, and page loads from the WebView's shadow.
 */
package ee.Belderex.SpotlightRoomEscape2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebViewClient;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final AppHost host = new AppHost();

    @Test
    public void startsWithThePageTheBridgeAndEveryService() throws Exception {
        // The activity itself is the object the page reaches as jsBridge.
        assertSame(host.activity, shadowOf(host.webView).getJavascriptInterface("jsBridge"));
        assertEquals("file:android_asset/index.html", shadowOf(host.webView).getLastLoadedUrl());
        // The fields are private, so they are read by reflection; renaming any of them fails this
        // test with NoSuchFieldException.
        for (String service : new String[] {"ads", "billing", "save", "solReader", "firebase", "share", "download"}) {
            Field field = MainActivity.class.getDeclaredField(service);
            field.setAccessible(true);
            assertNotNull(service, field.get(host.activity));
        }
    }

    @Test
    public void anActionReachesTheServicesAndTheAnswerComesBackToThePage() throws Exception {
        host.send("{action:'fireBaseInit'}");
        host.answer("onFireBaseInit");
    }

    @Test
    public void tracePrintsItsArgument() {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // System.out is swapped for a buffer so the printed text can be checked, and autoflush
        // makes each println land in it at once.
        System.setOut(new PrintStream(printed, true));
        try {
            host.send("{action:'trace', text:'hello'}");
        } finally {
            // Restored in finally so that System.out still works for later tests even if send
            // throws.
            System.setOut(out);
        }
        assertTrue(printed.toString(), printed.toString().contains("hello"));
    }

    @Test
    public void openLinkOpensWebLinksOutsideAndPagePathsInTheWebView() {
        // A web url leaves the app as an ACTION_VIEW intent.
        host.send("{action:'openLink', url:'https://example.com/game'}");
        Intent view = shadowOf(host.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://example.com/game", view.getDataString());

        // A file url stays in the WebView and starts no activity.
        host.send("{action:'openLink', url:'file:///android_asset/credits.html'}");
        assertEquals("file:///android_asset/credits.html", shadowOf(host.webView).getLastLoadedUrl());
        assertNull(shadowOf(host.activity).getNextStartedActivity());
    }

    @Test
    public void theWebViewHandsDeepLinksToTheSystem() {
        WebViewClient client = shadowOf(host.webView).getWebViewClient();
        // A url of another scheme starts an activity and returns true, so the WebView does not
        // load it; the asset page returns false and the WebView loads it itself.
        assertTrue(client.shouldOverrideUrlLoading(host.webView, "market://details?id=game"));
        assertEquals("market://details?id=game", shadowOf(host.activity).getNextStartedActivity().getDataString());
        assertFalse(client.shouldOverrideUrlLoading(host.webView, "file:///android_asset/index.html"));
    }

    @Test
    public void backPressIsSentToThePage() throws Exception {
        // Pressing back produces exactly one answer, backPressed.
        host.activity.onBackPressed();
        host.answer("backPressed");
    }

    @Test
    public void shareOpensAChooserWithTheLink() {
        host.send("{action:'share', link:'https://example.com/share'}");
        Intent chooser = shadowOf(host.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the ACTION_SEND intent as its EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("https://example.com/share", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void aFileInTheFilesDirIsServedBeforeTheBundledAsset() throws Exception {
        // A copy placed under the files folder at the same relative path as the asset
        // levels/page.html.
        File local = new File(host.activity.getFilesDir(), "levels/page.html");
        local.getParentFile().mkdirs();
        Files.write(local.toPath(), "local page".getBytes(StandardCharsets.UTF_8));
        WebViewClient client = shadowOf(host.webView).getWebViewClient();

        // The query v=2 does not stop the match with the local file, and the mime type follows the
        // extension.
        WebResourceResponse served = client.shouldInterceptRequest(host.webView,
                request("file:///android_asset/levels/page.html?v=2"));
        assertEquals("local page", new String(served.getData().readAllBytes(), StandardCharsets.UTF_8));
        assertEquals("text/html", served.getMimeType());
        // An empty css file is still served, with type text/css.
        Files.write(new File(local.getParentFile(), "page.css").toPath(), new byte[0]);
        assertEquals("text/css", client.shouldInterceptRequest(host.webView,
                request("file:///android_asset/levels/page.css")).getMimeType());
        // With no local copy the result is null, which lets the WebView load the bundled asset
        // itself.
        assertNull(client.shouldInterceptRequest(host.webView, request("file:///android_asset/index.html")));
    }

    /**
     * A GET request for a main-frame url with no headers and fixed answers, enough to call
     * shouldInterceptRequest.
     */
    private static WebResourceRequest request(String url) {
        return new WebResourceRequest() {
            public Uri getUrl() {
                return Uri.parse(url);
            }

            public boolean isForMainFrame() {
                return true;
            }

            public boolean isRedirect() {
                return false;
            }

            public boolean hasGesture() {
                return false;
            }

            public String getMethod() {
                return "GET";
            }

            public Map<String, String> getRequestHeaders() {
                return Collections.emptyMap();
            }
        };
    }
}
