/*
 * Robolectric tests of in-app billing as the hub page sees it: the product list, purchase, restore
 * and the purchase objects GtxInAppPurchaseService builds. Each test starts the hub, usually makes
 * the billing service resolvable, starts MainActivity and fires the page finish that triggers the
 * product load. Results are read from the last JavaScript evaluated on the WebView, a
 * window.contentHubAction call with one JSON argument. PlayStore.owned is shared static state and
 * is emptied after every test so owned purchases do not carry over.
 */
package com.lorsavia.android.TheDirector;

import static com.lorsavia.android.TheDirector.Start.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import b.a.a.a.e_2;
import b.a.a.a.k;

import com.android.vending.PlayStore;
import com.lorsavia.android.TheDirector.activities.MainActivity;
import com.lorsavia.android.TheDirector.services.GtxInAppPurchaseService;
import com.lorsavia.android.TheDirector.webapp.WebAppInterface;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BillingTest {
    GtxApplication app;
    MainActivity main;
    WebAppInterface page;

    @Before
    public void startHub() throws Exception {
        app = (GtxApplication) RuntimeEnvironment.getApplication();
        Start.startHub(app);
    }

    @After
    public void emptyTheStore() {
        PlayStore.owned.clear();
    }

    /** The app's start; once the hub page has loaded, the product list reaches it. */
    void start() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        page = (WebAppInterface) shadowOf(main.webView).getJavascriptInterface("Android");
        // Robolectric does not run the WebView's client on load, so the finish is fired by hand;
        // it is what makes MainActivity load the products.
        Start.pageFinished(main.webView, shadowOf(main.webView).getLastLoadedUrl());
    }

    /** Waits for the page to be sent an action of that type, and returns it. */
    JSONObject sent(String type) throws Exception {
        // Only the last evaluated script is polled, so an action overwritten by a later one before
        // the next poll is never seen.
        assertTrue(type, waitFor(() -> String.valueOf(shadowOf(main.webView).getLastEvaluatedJavascript()).contains("\"type\":\"" + type + "\"")));
        String js = shadowOf(main.webView).getLastEvaluatedJavascript();
        // Strips the call prefix and the closing parenthesis, leaving the JSON argument.
        return new JSONObject(js.substring("window.contentHubAction(".length(), js.length() - 1));
    }

    /**
     * Builds the purchase JSON with a one-element productIds array, token, state and time, paired
     * with a signature text made from the token.
     */
    static k purchase(String productId, String token, int state, long time) throws Exception {
        return new k(new JSONObject().put("productIds", new JSONArray().put(productId)).put("purchaseToken", token)
                .put("purchaseState", state).put("purchaseTime", time), "signature of " + token);
    }

    @Test
    public void productListReachesThePageWithTheStoresPrices() throws Exception {
        Start.addPlayStore(app);
        start();
        JSONObject list = sent("productlist");
        assertEquals("SUCCESS", list.getJSONObject("response").getString("success"));
        JSONArray products = list.getJSONArray("products");
        // The first product has a store price. The second is listed but unknown to the store and
        // gets "not available". Subscriptions carry no price field at all.
        assertEquals("issue_2026_12", products.getJSONObject(0).getString("productId"));
        assertEquals("€3.99", products.getJSONObject(0).getString("productPrice"));
        assertEquals("not available", products.getJSONObject(1).getString("productPrice"));
        assertEquals("subscription", products.getJSONObject(2).getString("productType"));
        assertFalse(products.getJSONObject(2).has("productPrice"));
    }

    @Test
    public void purchaseOfAListedProductEndsUnpaidAndOfAnUnlistedOneInAnError() throws Exception {
        Start.addPlayStore(app);
        start();
        sent("productlist");
        page.openLink("{\"type\":\"purchase\",\"productId\":\"issue_2026_12\",\"productType\":\"single_issue\"}");
        // A listed product's purchase is answered with a restore action naming no product, which
        // is how the unpaid outcome reaches the page.
        JSONObject unpaid = sent("restore");
        assertFalse(unpaid.has("productId"));

        page.openLink("{\"type\":\"purchase\",\"productId\":\"issue_2026_11\",\"productType\":\"single_issue\"}");
        assertEquals("FAILURE", sent("error").getJSONObject("response").getString("success"));
    }

    @Test
    public void restoreReportsAndAcknowledgesOwnedPurchases() throws Exception {
        Start.addPlayStore(app);
        start();
        sent("productlist");
        k owned = purchase("issue_2026_10", "token-10", 0, 1764547200000L);
        PlayStore.owned.put("inapp", List.of(owned));
        page.openLink("{\"type\":\"restore\"}");
        JSONObject restored = sent("purchase");
        assertEquals("issue_2026_10", restored.getString("productId"));
        // Restore reports the stored purchase time as raw milliseconds and maps store state 0 to
        // purchaseState 1.
        assertEquals(1764547200000L, restored.getLong("transactionDate"));
        assertEquals(1, restored.getInt("purchaseState"));
        assertEquals("SUCCESS", restored.getJSONObject("response").getString("success"));
        // Polled rather than read once, since the acknowledged flag may be set after the purchase
        // action reaches the page.
        assertTrue(waitFor(() -> owned.c.optBoolean("acknowledged")));
    }

    @Test
    public void purchaseObjectPicksTheProductAndMapsStateAndDate() throws Exception {
        start();
        GtxInAppPurchaseService service = new GtxInAppPurchaseService(main, main.webView, new JSONArray());
        List<k> purchases = List.of(purchase("issue_a", "token-a", 0, 1000L), purchase("issue_b", "token-b", 4, 1764547200000L));

        // Called directly: of several purchases, the one whose productId equals the last argument
        // is used.
        JSONObject restored = new JSONObject(service.generatePurchaseObject("restore", true, purchases, "issue_b"));
        assertEquals("issue_b", restored.getString("productId"));
        assertEquals(2, restored.getInt("purchaseState"));
        // In a restore object the date is text formatted yyyy-MM-dd in the default time zone, and
        // store state 4 maps to 2.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date(1764547200000L)), restored.getString("transactionDate"));

        JSONObject bought = new JSONObject(service.generatePurchaseObject("purchase", true, purchases, "issue_a"));
        // For a purchase object the same records give the raw millisecond time, and state 0 maps
        // to 1 as in restore.
        assertEquals(1, bought.getInt("purchaseState"));
        assertEquals(1000L, bought.getLong("transactionDate"));
    }

    @Test
    public void withoutTheStoreBillingIsUnavailableAndNothingIsSent() throws Exception {
        start();
        assertTrue(waitFor(() -> app.getGtxInAppPurchaseService() != null));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, ((e_2) app.getGtxInAppPurchaseService().billingClient).a);
        // Without addPlayStore no billing service resolves, so nothing is bound and no product
        // list is sent to the page even after the looper is drained.
        assertTrue(shadowOf(app).getBoundServiceConnections().isEmpty());
        assertNull(shadowOf(main.webView).getLastEvaluatedJavascript());
    }
}
