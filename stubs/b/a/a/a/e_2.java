// Stands in for the Play billing client library (decompiled short names): BillingClientImpl. It talks to the
// store stand-in (com.android.vending.PlayStore) in this process, once v is connected, and calls
// its listeners on the main thread, as the real client does.
package b.a.a.a;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.android.vending.PlayStore;

import java.util.List;

public class e_2 extends d_2 {
    /** 0 disconnected, 1 connecting, 2 connected, 3 closed. */
    public int a;
    public String b_4 = "stand-in";
    public final PurchaseUpdates d;
    public final Context e;
    public v g;
    public boolean h, i_2, l, o_2, p, q, r, s;

    public e_2(boolean enablePendingPurchases, Context context, m listener) {
        e = context.getApplicationContext();
        d = new PurchaseUpdates(listener);
    }

    public boolean a() {
        return a == 2;
    }

    @Override
    public void a(n params, j listener) {
        // Unlike the real client, which answers SERVICE_DISCONNECTED without querying while it is
        // not connected, this stub and the two query methods below go to the store whatever state
        // a holds.
        List<i> details = PlayStore.productDetails(e.getPackageName(), params.a);
        onMain(() -> listener.a(w.h, details));
    }

    @Override
    public void a(o params, l listener) {
        List<k> purchases = PlayStore.purchases(params.a);
        onMain(() -> listener.a(w.h, purchases));
    }

    @Override
    public void a(b_2 params, c_2 listener) {
        h result = PlayStore.acknowledge(params.a) ? w.h : new h(8, "Item is not owned by the user.");
        onMain(() -> listener.a(result));
    }

    @Override
    public h a(Activity activity, g params) {
        // the store stand-in takes no payment: the user leaves the flow unpaid
        onMain(() -> d.deliver(new h(1, "User canceled."), null));
        return w.h;
    }

    static void onMain(Runnable call) {
        new Handler(Looper.getMainLooper()).post(call);
    }

    /** Hands the store's purchase updates to the purchases-updated listener once started. */
    public static class PurchaseUpdates {
        final m listener;
        boolean started;

        PurchaseUpdates(m listener) {
            this.listener = listener;
        }

        public void a() {
            started = true;
        }

        void deliver(h result, List<k> purchases) {
            if (started) {
                listener.a(result, purchases);
            }
        }
    }
}
