/*
 * Turns a product-details result into a purchase attempt through the shared service. It wraps only
 * the first returned product and runs argument checks on that one-entry list. It then launches the
 * flow on service.context and asks for existing purchases, whose answer is only logged. A null or
 * empty list sends an "error" status instead, through the same notification path that purchase
 * updates use.
 */
package app.billing.callbacks;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import b.a.a.a.g;
import b.a.a.a.h;
import b.a.a.a.i;
import b.a.a.a.j;
import b.a.a.a.k;
import b.a.a.a.l;
import b.a.a.a.o;
import b.c.a.b.e.d.t;

import com.lorsavia.android.TheDirector.services.GtxInAppPurchaseService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Handles the product-details response. With at least one product it validates the flow params,
 * launches the billing flow on the asking activity and queries existing purchases; otherwise it
 * reports an error status.
 */
public class SkuDetailsListener implements j {

    public final GtxInAppPurchaseService service;

    @Override
    public void a(h billingResult, List<i> products) {
        Log.i("GtxInAppPurchaseService","onSkuDetailsResponse " + billingResult.a + " " + billingResult.b_4);
        Log.i("GtxInAppPurchaseService"," products " + products );

        // Null and empty lists both take the else branch; products after index 0 are not used.
        if (products != null && products.size() >= 1) {
            i productDetails = products.get(0);
            g.a_2 productParams = new g.a_2();
            productParams.a = productDetails;
            List<g.a_2> purchaseParams = Collections.singletonList(productParams);
            ArrayList<g.a_2> paramsList = new ArrayList<>(purchaseParams);
            boolean productsListIsNotNullOrEmpty = !paramsList.isEmpty();
            if (!productsListIsNotNullOrEmpty) {
                throw new IllegalArgumentException("Details of the products must be provided.");
            }
            g.a_2 firstProductDetailsParams = paramsList.get(0);
            for (int i = 0; i < paramsList.size(); i++) {
                g.a_2 productDetailsParams = paramsList.get(i);
                if (productDetailsParams == null) {
                    throw new IllegalArgumentException("ProductDetailsParams cannot be null.");
                }
                // Index 0 is the reference, so the type check applies from index 1 on; an entry
                // whose field d is "play_pass_subs" is exempt.
                if (i != 0
                        && !productDetailsParams.a.d.equals(firstProductDetailsParams.a.d)
                        && !productDetailsParams.a.d.equals("play_pass_subs")) {
                    throw new IllegalArgumentException(
                            "All products should have same ProductType.");
                }
            }

            String packageName = firstProductDetailsParams.a.a();

            for (g.a_2 productDetailsParams : paramsList) {
                // Unless a play pass subscription is involved, all products must share the package name.
                if (!firstProductDetailsParams.a.d.equals(
                        "play_pass_subs")
                        && !productDetailsParams.a.d.equals("play_pass_subs")
                        && !packageName.equals(productDetailsParams.a.a())) {
                    throw new IllegalArgumentException("All products must have the same package name.");
                }
            }
            g flowParams = new g();
            if (productsListIsNotNullOrEmpty) {
                paramsList.get(0).a.a().isEmpty();
            }

            // TextUtils.isEmpty(null) returns true, so both flags are false and the check below
            // does not throw.
            boolean hasOldSku = !TextUtils.isEmpty(
                    null)
                    || !TextUtils.isEmpty(null);
            boolean hasObfuscatedAccountId = !TextUtils.isEmpty(
                    null);
            if (hasOldSku && hasObfuscatedAccountId) {
                throw new IllegalArgumentException(
                        "Please provide Old SKU purchase information"
                                + "(token/id) or original external "
                                + "transaction id, not both.");
            }
            t.a(paramsList);
            Log.i("GtxInAppPurchaseService", flowParams.toString());
            // The cast requires service.context to be an Activity; otherwise ClassCastException
            // ends the method before the purchases query.
            service.billingClient.a((Activity) service.context, flowParams);


            Log.i("GtxInAppPurchaseService", "Checking if sku was already purchased: " + productDetails.c);

            // The query uses the builder's default params; its callback only logs, so purchases
            // found here change no state.
            o queryPurchasesParams = new o.a_2().a();
            service.billingClient.a(queryPurchasesParams, new l() {
                @Override
                public void a(h billingResult, List<k> purchases) {
                    Log.i("GtxInAppPurchaseService","onQueryPurchasesResponse: " + billingResult + " "+ purchases);
                }
            });

        } else {
            Log.w("GtxInAppPurchaseService","could not find product");
            // The false flag and null lists mark a failed lookup, and the status string goes to
            // the content hub the same way purchase updates do.
            String purchaseStatus = service.generatePurchaseObject("error",false,null,null);
            service.notifyContentHubOfPurchaseStatus(purchaseStatus);
        }
    }

    public SkuDetailsListener (GtxInAppPurchaseService service) {
        this.service = service;
    }
}
