/*
 * Handles the end of billing client setup. When the result's field a is zero, it runs the
 * service's restore, checks one client feature and, if that check also gives zero, queries details
 * for the service's inAppProductParams. The details callback adds prices into the service's
 * productsArray under "single_issue" and then sends that same array to the content hub. The
 * service's array is therefore both the input and the output of the chain. A non-zero setup result
 * only gets logged.
 */
package app.billing.callbacks;

import android.util.Log;

import b.a.a.a.e_2;
import b.a.a.a.f;
import b.a.a.a.h;
import b.a.a.a.j;
import b.a.a.a.n;
import b.a.a.a.w;
import b.c.a.b.e.d.i;

import com.lorsavia.android.TheDirector.services.GtxInAppPurchaseService;

import java.util.List;

public class BillingSetupListener implements f {

    /**
     * Shared owner of the billing client, the product params and productsArray, which every step
     * below reads or writes.
     */
    public final GtxInAppPurchaseService service;

    @Override
    public void a(h billingResult) {
        Log.i("GtxInAppPurchaseService","onBillingSetupFinished " + billingResult.a + " " + billingResult.b_4);
        // Any non-zero value in field a ends the method after the log line, so nothing is restored
        // or queried.
        if (billingResult.a ==  0) {
            Log.i("GtxInAppPurchaseService", "The BillingClient is ready, querying with productsList [" + service.inAppProductParams.size() + "]");
            // restore() runs before the feature check, so it still happens when the check later
            // stops the product query.
            service.restore();

            // check whether the billing client supports the "fff" feature
            e_2 billingClientImpl = (e_2) service.billingClient;
            h bResult;
            // The cast on the line before requires service.billingClient to be an e_2; any other
            // type throws ClassCastException here, outside the try below. If a() is false, the
            // result is w.i without looking at the feature.
            if (!billingClientImpl.a()) {
                bResult = w.i;
            } else {
                int featureIndex;
                // "fff".hashCode() is 102*961 + 102*31 + 102 = 101286, which matches the single
                // case, so featureIndex becomes 8.
                switch ("fff".hashCode()) {
                    case 101286:
                        featureIndex = 8;
                        break;
                    default:
                        featureIndex = -1;
                        break;
                }
                switch (featureIndex) {
                    case 0:
                        if (billingClientImpl.h) {
                            bResult = w.h;
                            break;
                        }
                        bResult = w.k;
                        break;
                    case 1:
                        if (billingClientImpl.i_2) {
                            bResult = w.h;
                            break;
                        }
                        bResult = w.l;
                        break;
                    case 2:
                        if (billingClientImpl.l) {
                            bResult = w.h;
                            break;
                        }
                        bResult = w.m;
                        break;
                    case 3:
                        if (billingClientImpl.o_2) {
                            bResult = w.h;
                            break;
                        }
                        bResult = w.r;
                        break;
                    case 4:
                        if (billingClientImpl.q) {
                            bResult = w.h;
                            break;
                        }
                        bResult = w.n;
                        break;
                    case 5:
                        if (billingClientImpl.p) {
                            bResult = w.h;
                            break;
                        }
                        bResult = w.p;
                        break;
                    case 6:
                    case 7:
                        if (billingClientImpl.r) {
                            bResult = w.h;
                            break;
                        }
                        bResult = w.o;
                        break;
                    // With featureIndex 8 the outcome rests on flag s: true gives w.h and false
                    // gives w.q.
                    case 8:
                        if (billingClientImpl.s) {
                            bResult = w.h;
                            break;
                        }
                        bResult = w.q;
                        break;
                    default:
                        i.b("BillingClient", "Unsupported feature: ".concat("fff"));
                        bResult = w.s;
                        break;
                }
            }
            Log.i("GtxInAppPurchaseService", bResult.toString());

            // Only a zero in field a of the feature result lets the product query run; any other
            // value returns here after logging.
            if (bResult.a != 0) {
                Log.e("GtxInAppPurchaseService", "Product_Details feature is not support");
                return;
            }
            else {
                Log.i("GtxInAppPurchaseService", "PRODUCT_DETAILS feature is supported");
            }

            // Exceptions raised while building the params or issuing the query are logged and
            // swallowed, and the listener returns normally.
            try {
                n.a_2 skuDetailsParamsBuilder = new n.a_2();
                skuDetailsParamsBuilder.a(service.inAppProductParams);
                n queryProductDetailsParams = new n(skuDetailsParamsBuilder);

                service.billingClient.a(queryProductDetailsParams,
                        new j() {
                            @Override
                            public void a(h billingResult, List<b.a.a.a.i> list) {
                                Log.i("GtxInAppPurchaseService","onProductDetailsResponse " + billingResult + " " + list);
                                service.addProductPrices(service.productsArray, "single_issue", list);
                                service.sendProductListToContentHub(service.productsArray);
                            }
                        }
                );
            }
            catch(Exception e) {
                Log.e("GtxInAppPurchaseService", e.toString());
            }
        }
    }

    /**
     * The service is dereferenced on the success path, so it must be non-null by the time setup
     * finishes.
     */
    public BillingSetupListener (GtxInAppPurchaseService service) {
        this.service = service;
    }
}
