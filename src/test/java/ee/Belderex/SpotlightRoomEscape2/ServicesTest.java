/*
 * Exercises the services behind the page's actions, with each test sending actions through AppHost
 * and checking the answers in order. Ads are checked with and without a network, and the banner
 * through its view's visibility. Billing uses products registered with BillingClient.listProduct
 * and purchases let through by letNextPurchaseThrough. Cloud saves follow a sign-in result fed
 * back to the activity, and analytics is checked through the lines logged under its tag.
 */
package ee.Belderex.SpotlightRoomEscape2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;

import com.android.billingclient.api.BillingClient;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** Ads, billing, cloud save and analytics, through the page's actions and the answers it gets. */
@RunWith(RobolectricTestRunner.class)
public class ServicesTest {
    private final AppHost host = new AppHost();

    @Test
    public void videoAndInterstitialAdsShowAndReportTheirEnd() throws Exception {
        host.send("{action:'showVideo'}");
        // actions() drains all queued work, so one showVideo yields these three answers in this
        // order, and the next call sees only new ones.
        assertEquals(Arrays.asList("videoLoaded", "videoComplete", "videoClosed"), host.actions());
        host.send("{action:'showInter'}");
        assertEquals(Arrays.asList("interLoaded", "interClosed"), host.actions());
    }

    @Test
    public void adsThatCannotLoadSayWhat() throws Exception {
        ConnectivityManager connectivity = host.activity.getSystemService(ConnectivityManager.class);
        // With no active network, the ads cannot load.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        host.send("{action:'showInter'}");
        host.answer("interFailed");
        host.send("{action:'showVideo'}");
        // A video that cannot load still answers videoClosed, and nothing else.
        host.answer("videoClosed");
    }

    @Test
    public void theBannerShowsAndHides() {
        ViewGroup banner = host.activity.findViewById(R.id.adView);
        // The banner starts hidden.
        assertEquals(View.GONE, banner.getVisibility());
        host.send("{action:'showBanner'}");
        assertEquals(View.VISIBLE, banner.getVisibility());
        host.send("{action:'hideBanner'}");
        assertEquals(View.GONE, banner.getVisibility());
        host.send("{action:'showBanner'}");
        assertEquals(View.VISIBLE, banner.getVisibility());
        // Showing the banner again after hiding it reuses the single ad view instead of adding
        // another.
        assertEquals(1, banner.getChildCount());
    }

    @Test
    public void billingConnectsAndListsTheProductsAsked() throws Exception {
        host.send("{action:'initBilling'}");
        host.answer("billingInitSuccess");

        BillingClient.listProduct("gems", "Gems", "A bag of gems", "$1.99", 1990000L, "USD");
        BillingClient.listProduct("coins", "Coins", "Coins", "$0.99", 990000L, "USD");
        // Only products that are both listed and asked for come back: unknown is not listed and
        // coins was not asked for, so the answer holds gems alone.
        host.send("{action:'loadBillingProducts', idList:['gems', 'unknown']}");
        JSONArray products = host.answer("billingProductsSuccess").getJSONArray("data");
        assertEquals(1, products.length());
        JSONObject gems = products.getJSONObject(0);
        assertEquals("gems", gems.getString("productId"));
        assertEquals("Gems", gems.getString("title"));
        assertEquals("$1.99", gems.getString("price"));
        // The price in micros: 1.99 is 1990000.
        assertEquals(1990000L, gems.getLong("priceAmountMicros"));
        assertEquals("USD", gems.getString("priceCurrencyCode"));
    }

    @Test
    public void aPaidPurchaseIsOwnedUntilItIsConsumed() throws Exception {
        BillingClient.listProduct("gems", "Gems", "A bag of gems", "$1.99", 1990000L, "USD");
        // Products must be loaded before buying; the unpaid test shows that a buy without this
        // step fails.
        host.send("{action:'loadBillingProducts', idList:['gems']}");
        host.answer("billingProductsSuccess");

        // Lets the next purchase succeed; without it a buy answers billingPurchaseFail.
        BillingClient.letNextPurchaseThrough();
        host.send("{action:'billingBuy', productId:'gems'}");
        JSONObject purchase = host.answer("billingPurchaseSuccess").getJSONObject("data");
        assertEquals("gems", purchase.getString("productId"));
        String token = purchase.getString("purchaseToken");

        host.send("{action:'loadBillingInv'}");
        JSONArray owned = host.answer("billingInvSuccess").getJSONArray("data");
        assertEquals(1, owned.length());
        assertEquals(token, owned.getJSONObject(0).getString("purchaseToken"));

        host.send("{action:'billingConsume', token:'" + token + "'}");
        // Consuming removes the purchase, so the same token fails the second time and the
        // inventory ends up empty.
        host.answer("billingConsumeSuccess");
        host.send("{action:'billingConsume', token:'" + token + "'}");
        host.answer("billingConsumeFail");
        host.send("{action:'loadBillingInv'}");
        assertEquals(0, host.answer("billingInvSuccess").getJSONArray("data").length());
    }

    @Test
    public void anUnpaidOrUnknownPurchaseFails() throws Exception {
        BillingClient.listProduct("gems", "Gems", "A bag of gems", "$1.99", 1990000L, "USD");
        // Products are not loaded yet, so the buy fails even for a listed product.
        host.send("{action:'billingBuy', productId:'gems'}");
        host.answer("billingPurchaseFail");

        host.send("{action:'loadBillingProducts', idList:['gems']}");
        host.answer("billingProductsSuccess");
        // Loaded but not let through, so the buy fails again and nothing is owned.
        host.send("{action:'billingBuy', productId:'gems'}");
        host.answer("billingPurchaseFail");
        host.send("{action:'loadBillingInv'}");
        assertEquals(0, host.answer("billingInvSuccess").getJSONArray("data").length());
    }

    @Test
    public void aSignedInPlayerSavesAndLoadsASlot() throws Exception {
        Intent signInScreen = signIn();
        // Feeds RESULT_OK back for the sign-in screen to complete the sign-in.
        shadowOf(host.activity).receiveResult(signInScreen, Activity.RESULT_OK, new Intent());
        JSONObject player = host.answer("signInSuccess");
        assertTrue(player.getString("userId").length() > 0);
        assertTrue(player.getString("nickname").length() > 0);

        // The snapshot is JSON text carried as a string, escaped inside the single-quoted action.
        host.send("{action:'save', slotName:'slot1', snapshot:'{\"level\":3}'}");
        // Loading twice returns the same snapshot, so a load does not use up the save.
        for (int load = 0; load < 2; load++) {
            host.send("{action:'load', slotName:'slot1'}");
            assertEquals("{\"level\":3}", host.answer("loadSuccess").getString("snapshot"));
        }
    }

    @Test
    public void aCancelledSignInIsAnErrorAndNothingLoads() throws Exception {
        // A cancelled sign-in with no data intent answers signInError.
        shadowOf(host.activity).receiveResult(signIn(), Activity.RESULT_CANCELED, null);
        host.answer("signInError");

        host.send("{action:'load', slotName:'slot1'}");
        // Without a sign-in, load still answers loadSuccess, but with an empty snapshot.
        assertEquals("", host.answer("loadSuccess").getString("snapshot"));
    }

    private Intent signIn() {
        host.send("{action:'signIn'}");
        // The intent the activity started for a result, later passed to receiveResult.
        return shadowOf(host.activity).getNextStartedActivityForResult().intent;
    }

    @Test
    public void analyticsLogsEventsOnceInitialised() throws Exception {
        String event = "{action:'fireBaseTrackEvent', fbAction:'Level Start', category:'Main Menu',"
                + " data:{'level name':'cellar', tries:3, time:2.5}}";
        host.send(event);
        // Before fireBaseInit, an event logs nothing.
        assertEquals(Collections.emptyList(), ShadowLog.getLogsForTag("FirebaseAnalytics"));

        host.send("{action:'fireBaseInit'}");
        host.answer("onFireBaseInit");
        host.send(event);
        List<ShadowLog.LogItem> logged = ShadowLog.getLogsForTag("FirebaseAnalytics");
        assertEquals(1, logged.size());
        String line = logged.get(0).msg;
        // The event is logged as select_content.
        assertTrue(line, line.startsWith("select_content "));
        // Spaces in names and values become underscores, so Level Start gives Level_Start and
        // level name gives level_name. Numbers keep their form, 3 and 2.5, and fbAction is logged
        // under the key action.
        for (String param : new String[] {"action=Level_Start", "category=Main_Menu", "level_name=cellar", "tries=3", "time=2.5"}) {
            assertTrue(line, line.contains(param));
        }
    }
}
