/*
 * Forwards each purchase update to the content hub. The result picks the purchase type, the
 * service turns that type and the purchase list into a status string, and the string is sent on.
 */
package app.billing.callbacks;

import android.util.Log;

import b.a.a.a.h;
import b.a.a.a.k;
import b.a.a.a.m;

import com.lorsavia.android.TheDirector.services.GtxInAppPurchaseService;

import java.util.List;

public class PurchaseUpdateListener implements m {
    public final GtxInAppPurchaseService service;

    @Override
    public void a(h billingResult, List<k> list) {
        Log.i("GtxInAppPurchaseService","onPurchaseUpdated responseCode: " + billingResult.a + " debugMessage: " + billingResult.b_4);
        String purchaseType = "restore";
        // A zero in field a labels the update "purchase"; any other value keeps "restore". Both go
        // through the same status path below, with the list passed as received.
        if (billingResult.a == 0) {
            Log.i("GtxInAppPurchaseService", "successful purchase, granting access");
            purchaseType = "purchase";
        }
        else {
            Log.i("GtxInAppPurchaseService", "purchase failed trying restore");
        }

        String purchaseStatus = service.generatePurchaseObject(purchaseType,true,list,null);
        service.notifyContentHubOfPurchaseStatus(purchaseStatus);
    }

    public PurchaseUpdateListener (GtxInAppPurchaseService service) {
        this.service = service;
    }
}
