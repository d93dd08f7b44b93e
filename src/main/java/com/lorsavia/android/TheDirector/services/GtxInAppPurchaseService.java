/*
 * Connects to Google Play billing for the products the server lists and reports the results to a
 * page inside a WebView. The constructor sorts the products into one-time and subscription query
 * lists and creates the billing client and its listeners. startConnection must then bind the
 * billing service before purchase or restore query it. Purchases found by restore become JSON
 * messages through generatePurchaseObject, and these messages, like the priced product list, are
 * passed to the page's window.contentHubAction function.
 */
package com.lorsavia.android.TheDirector.services;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.util.Log;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import app.billing.callbacks.BillingSetupListener;
import app.billing.callbacks.PurchaseUpdateListener;
import app.billing.callbacks.SkuDetailsListener;

import b.a.a.a.b_2;
import b.a.a.a.c_2;
import b.a.a.a.d_2;
import b.a.a.a.e_2;
import b.a.a.a.f;
import b.a.a.a.h;
import b.a.a.a.i;
import b.a.a.a.k;
import b.a.a.a.l;
import b.a.a.a.m;
import b.a.a.a.n;
import b.a.a.a.o;
import b.a.a.a.v;
import b.a.a.a.w;

import com.google.common.collect.ImmutableList;
import com.lorsavia.android.TheDirector.GtxApplication;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GtxInAppPurchaseService {
    static final String TAG = "GtxInAppPurchaseService";

    /**
     * Client used by every query; startConnection casts it to e_2, so it must hold that type.
     */
    public d_2 billingClient;
    /**
     * Receives the connection result from startConnection, either directly or through the service
     * connection that startConnection builds.
     */
    public f connectionListener;
    public m purchaseListener;

    public WebView webView;
    public JSONArray productsArray;
    public Context context;
    /**
     * Last script built by sendProductListToContentHub. The posted runnable reads this field when
     * it runs, so it sends whichever script was stored most recently.
     */
    public String productListScript;

    public ArrayList<n.b_2> inAppProductParams = new ArrayList<>();
    public ArrayList<n.b_2> subscriptionProductParams = new ArrayList<>();

    /**
     * Constructor
     * @param context The context that will be used for billing mechanism
     */
    public GtxInAppPurchaseService(Context context, WebView webView, JSONArray productsArray) {
        this.context = context;
        this.webView = webView;
        this.productsArray = productsArray;

        // configure our product params arrays so that we can query all of the products
        try {
            // Only productType "single_issue" makes an "inapp" entry, and every other value makes
            // a "subs" entry. A product missing productType or productId throws JSONException,
            // which ends the loop and leaves the later products out of both lists.
            for (int i=0; i<productsArray.length(); i++) {
                JSONObject obj  = (JSONObject)productsArray.get(i);
                if (obj.get("productType").equals("single_issue")) {
                    n.b_2.a_2 productBuilder = new n.b_2.a_2();
                    productBuilder.a = obj.get("productId").toString();
                    productBuilder.b = "inapp";
                    inAppProductParams.add(productBuilder.a());
                } else {
                    n.b_2.a_2 productBuilder = new n.b_2.a_2();
                    productBuilder.a = obj.get("productId").toString();
                    productBuilder.b = "subs";
                    subscriptionProductParams.add(productBuilder.a());
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }


        purchaseListener = new PurchaseUpdateListener(this);
        if (this.context == null) {
            throw new IllegalArgumentException("Please provide a valid Context.");
        }
        if (purchaseListener == null) {
            throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
        }
        billingClient = new e_2(true, this.context, purchaseListener);

        // connectionListener is only created here and is first used when startConnection runs.
        connectionListener = new BillingSetupListener(this);
    }

    /**
     * Returns the a value of the oneTimePurchaseOfferDetails offer of the first entry whose c
     * equals productId and that has such details. Matching entries without them are skipped. An
     * unknown productId or an empty list gives "not available".
     */
    public String getProductPrice(String productId, List<i> details) {
        String price = "not available";
        // this is a one time purchase
        for (i p: details) {
            if (p.c.equals(productId)) {
                JSONObject oneTimePurchaseOfferDetails = p.b_4.optJSONObject("oneTimePurchaseOfferDetails");
                i.a_2 offer = oneTimePurchaseOfferDetails == null ? null : new i.a_2(oneTimePurchaseOfferDetails);
                if (offer != null) {
                    return offer.a;
                }
            }
        }
        return price;
    }

    /**
     * Chooses one of four outcomes from the client's state: a connection that is already valid,
     * state 1 (logged as connecting), state 3 (logged as closed), or a new bind attempt. Every
     * outcome except a successful bind passes its result straight to connectionListener.
     */
    public void startConnection() {
        if(billingClient == null) {
            return;
        }
        Log.i("GtxInAppPurchaseService", "startConnection "+billingClient);
        f listener = connectionListener;
        e_2 client = (e_2) billingClient;
        h result;
        if (client.a()) {
            b.c.a.b.e.d.i.a("BillingClient", "Service connection is valid. No need to re-initialize.");
            result = w.h;
        } else if (client.a == 1) {
            b.c.a.b.e.d.i.b("BillingClient", "Client is already in the process of connecting to billing service.");
            result = w.d;
        } else if (client.a == 3) {
            b.c.a.b.e.d.i.b("BillingClient",
                    "Client was already closed and can't be reused. Please create another instance.");
            result = w.i;
        } else {
            // bind to the Play Store billing service
            client.a = 1;
            client.d.a();
            b.c.a.b.e.d.i.a("BillingClient", "Starting in-app billing setup.");
            // client.g wraps the listener and is the ServiceConnection given to bindService, so
            // after a successful bind the return below leaves reporting to it.
            client.g = new v(client, listener);
            Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
            intent.setPackage("com.android.vending");
            // The first matching service is accepted only if it belongs to com.android.vending and
            // names a class. Otherwise the error is logged and control falls through to the
            // failure result.
            List<ResolveInfo> services = client.e.getPackageManager().queryIntentServices(intent, 0);
            if (services != null && !services.isEmpty()) {
                ResolveInfo info = services.get(0);
                ServiceInfo serviceInfo = info.serviceInfo;
                if (serviceInfo != null) {
                    String packageName = serviceInfo.packageName;
                    String className = info.serviceInfo.name;
                    String error;
                    if ("com.android.vending".equals(packageName) && className != null) {
                        ComponentName component = new ComponentName(packageName, className);
                        Intent bindIntent = new Intent(intent);
                        bindIntent.setComponent(component);
                        bindIntent.putExtra("playBillingLibraryVersion", client.b_4);
                        // The service is created if it is not already running.
                        if (client.e.bindService(bindIntent, client.g, Context.BIND_AUTO_CREATE)) {
                            b.c.a.b.e.d.i.a("BillingClient", "Service was bonded successfully.");
                            return;
                        }
                        error = "Connection to Billing service is blocked.";
                    } else {
                        error = "The device doesn't have valid Play Store.";
                    }
                    b.c.a.b.e.d.i.b("BillingClient", error);
                }
            }
            // Resetting the state from 1 to 0 lets a later call try to bind again instead of
            // reporting a connection in progress.
            client.a = 0;
            b.c.a.b.e.d.i.a("BillingClient", "Billing service unavailable on device.");
            result = w.c;
        }
        listener.a(result);
    }

    /**
     * Builds the JSON string sent to the page. The common fields are always set. Purchase fields
     * and the token call are added only when a purchase is chosen, so a null or empty list, or no
     * match for currentProductId, gives only the common fields plus the response flag. Only
     * JSONException is caught, so the IllegalArgumentException for a missing token reaches the
     * caller.
     */
    public String generatePurchaseObject(String type, boolean success, List<k> purchaseList, String currentProductId) {
        JSONObject restoreObj = new JSONObject();
        JSONObject responseObj = new JSONObject();

        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        try {
            // fill in both "type" and "mode" with the same value
            restoreObj.put("type", type);
            restoreObj.put("mode", type);
            restoreObj.put("store", "google");
            restoreObj.put("platform", "android");
            restoreObj.put("subscriberId", GtxApplication.getInstance().getSubscriberId());
            restoreObj.put("phoneId", GtxApplication.getInstance().getAppDeviceId());

            k p = null;
            if (purchaseList != null && purchaseList.size() > 0) {
                if (currentProductId != null) {
                    // pick the purchase matching currentProductId, if any
                    for (k el: purchaseList) {
                        if (el.b().equals(currentProductId)) {
                            Log.i("GtxInAppPurchaseService", "found purchase for currentProductId: "+currentProductId);
                            p = el;
                            break;
                        }
                    }
                } else {
                    p = purchaseList.get(0);
                }
            }

            Log.i("GtxInAppPurchaseService", "p: "+p);
            if (p != null) {
                Log.i("GtxInAppPurchaseService", "generatePurchaseObject for sku: "+p.b());

                String purchaseToken = p.e();
                if (purchaseToken == null) {
                    throw new IllegalArgumentException("Purchase token must be set");
                }

                c_2 acknowledgePurchaseResponseListener = new c_2() {
                    @Override
                    public void a(h billingResult) {
                        Log.i("GtxInAppPurchaseService", "Purchase acknowledged");
                    }
                };

                b_2 acknowledgePurchaseParams = new b_2();
                acknowledgePurchaseParams.a = purchaseToken;

                // The token goes back through billingClient.a, and its listener only logs, so the
                // returned JSON neither waits for nor reflects the outcome of that call.
                billingClient.a(acknowledgePurchaseParams, acknowledgePurchaseResponseListener);

                restoreObj.put("platform", "android");
                restoreObj.put("store", "google");
                // productId, transactionId and developerPayload all take p.b(), and signedData
                // repeats the token from p.e().
                restoreObj.put("productId", p.b());
                restoreObj.put("signature", p.b);
                restoreObj.put("obfuscatedAccountId", p.a().a);
                restoreObj.put("obfuscatedProfileId", p.a().b);
                restoreObj.put("transactionId", p.b());
                // raw purchase state 4 is reported as 2, anything else as 1
                restoreObj.put("purchaseState", p.c.optInt("purchaseState", 1)==4?2:1);
                restoreObj.put("signedData", p.e());
                // transactionTime and transactionDate both carry the purchase time
                restoreObj.put("transactionTime", p.d());
                // For type "purchase", transactionDate is the raw number from p.d(). Any other
                // type gets a yyyy-MM-dd string that treats p.d() as epoch milliseconds in the
                // default time zone, so 0 formats as 1970-01-01 under UTC.
                if (type.equals("purchase")) {
                    restoreObj.put("transactionDate", p.d());
                } else {
                    restoreObj.put("transactionDate", formatter.format(new Date(p.d())));
                }

                restoreObj.put("developerPayload", p.b());
            }

            // The flag only mirrors the success argument and is written even when no purchase was
            // found.
            responseObj.put("success", success?"SUCCESS":"FAILURE");
            restoreObj.put("response", responseObj);
        } catch (JSONException e) {
            Log.e(TAG, e.toString());
            e.printStackTrace();
        }

        Log.i(TAG, "generatePurchaseObject: "+restoreObj);
        return restoreObj.toString();
    }

    /**
     * Queries details for one product. "subscription" maps to "subs" and any other prodType to
     * "inapp", while a null prodType throws NullPointerException. The result goes to a
     * SkuDetailsListener built around this service, so the method returns before any details
     * arrive.
     */
    public void purchase(String productId, String prodType) {
        Log.i(TAG, "purchase productId: "+productId+" prodType: "+prodType);
        n.a_2 skuDetailsParamsBuilder = new n.a_2();

        String skuType;
        if (prodType.equals("subscription")) {
            skuType = "subs";
        } else {
            skuType = "inapp";
        }

        n.b_2.a_2 productBuilder = new n.b_2.a_2();
        productBuilder.a = productId;
        productBuilder.b = skuType;
        skuDetailsParamsBuilder.a(ImmutableList.of(productBuilder.a()));

        n queryProductDetailsParams = new n(skuDetailsParamsBuilder);

        SkuDetailsListener skuDetailsResponseListener = new SkuDetailsListener(this);

        billingClient.a(queryProductDetailsParams, skuDetailsResponseListener);
    }

    /**
     * Issues the "inapp" and "subs" purchase queries one after the other without waiting for an
     * answer. Only the inapp callback acts: each purchase it finds becomes one "purchase" message
     * to the page, so three purchases give three messages. The subs callback only logs.
     */
    public void restore() {
        Log.i(TAG, "restore");
        o.a_2 inAppParams = new o.a_2();
        inAppParams.a = "inapp";
        billingClient.a(inAppParams.a(), new l() {
            @Override
            public void a(h billingResult, List<k> list) {
                Log.i(TAG, "INAPP PurchaseResponse: "+billingResult+" inAppPurchases: "+list);
                if (list != null && list.size()> 0) {
                    Log.i(TAG, "found inapp purchases "+list.size());
                    for (k p: list) {
                        Log.i(TAG, p.c()+" "+p);
                        // Each purchase must list at least one entry in c(), or get(0) throws. The
                        // whole list is passed on, and generatePurchaseObject picks the first
                        // purchase whose b() equals this value.
                        String productId = p.c().get(0);
                        String data = generatePurchaseObject("purchase", true, list, productId);
                        notifyContentHubOfPurchaseStatus(data);
                    }
                } else {
                    Log.i(TAG, "no inapp purchases found");
                }
            }
        });
        o.a_2 subsParams = new o.a_2();
        subsParams.a = "subs";
        billingClient.a(subsParams.a(), new l() {
            @Override
            public void a(h billingResult, List<k> list) {
                Log.i(TAG, "SUBS PurchaseResponse: "+billingResult+" "+list);
            }
        });
    }

    /**
     * Returns a new array holding the same JSONObjects, so the input entries gain productPrice
     * too. Only entries whose productType equals prodType are priced, and an entry missing
     * productType or productId is left out. Empty details only warn, so each matching entry gets
     * "not available". For example, "single_issue" on entries a (single_issue) and b (monthly)
     * prices only a.
     */
    public JSONArray addProductPrices(JSONArray products, String prodType, List<i> details) {
        if (details==null || details.size() == 0) {
            Log.w(TAG, "No product details were passed in, cannot look up prices");
        }

        JSONArray updatedProducts = new JSONArray();

        for (int i=0; i<products.length(); i++) {
            try {
                JSONObject product = products.getJSONObject(i);
                Log.i(TAG, "looking at "+product);
                if (product.get("productType").equals(prodType)) {
                    String price = getProductPrice((String) product.get("productId"), details);
                    Log.i(TAG, "adding productPrice "+price+" for product with type "+prodType);
                    product.put("productPrice", price);
                }
                updatedProducts.put(product);
            } catch (JSONException e) {
                Log.e(TAG, e.toString());
                e.printStackTrace();
            }
        }
        Log.i(TAG, updatedProducts.toString());
        return updatedProducts;
    }

    // Notify the content hub of the purchase status via JavaScript.
    public void notifyContentHubOfPurchaseStatus(String jsonPurchaseStatusObj) {
        // The argument is inserted as is, so it must be a JavaScript expression such as the JSON
        // text from generatePurchaseObject, and the page receives it as an object, not a string.
        String jsInjectedMethodCall = "window.contentHubAction(" + jsonPurchaseStatusObj + ")";
        Log.i(TAG, "----------- notifyContentHubOfPurchaseStatus:evaluateJavascript -------------\n"+jsInjectedMethodCall);

        webView.evaluateJavascript(jsInjectedMethodCall, new ValueCallback() {

            @Override
            public void onReceiveValue(Object o) {
                Log.i(TAG, "notifyContentHubOfPurchaseStatus:evaluateJavascript response: "+o);
            }
        });

    }

    public void sendProductListToContentHub(JSONArray array) {
        JSONObject productList = new JSONObject();
        JSONObject responseObj = new JSONObject();
        try {
            productList.put("type", "productlist");
            productList.put("platform", "android");
            productList.put("response", responseObj);
            productList.put("products", array);

            // responseObj was added to productList before this line, and put stores the object
            // itself, so the success key still appears in the output.
            responseObj.put("success", "SUCCESS");
        } catch (JSONException e) {
            Log.e(TAG, e.toString());
            e.printStackTrace();
        }

        this.productListScript = "window.contentHubAction("+productList.toString()+")";
        Log.i(TAG, "----------- sendProductListToContentHub:evaluateJavascript -------------\n"+this.productListScript);

        // Posting to the WebView runs evaluateJavascript on the WebView's thread, as WebView
        // requires, so callers need not be on that thread.
        webView.post(new Runnable() {
            @Override
            public void run() {
                webView.evaluateJavascript(GtxInAppPurchaseService.this.productListScript, new ValueCallback() {
                    @Override
                    public void onReceiveValue(Object o) {
                        Log.i(TAG, "sendProductListToContentHub:evaluateJavascript response: "+o);
                    }
                });
            }
        });
    }
}
