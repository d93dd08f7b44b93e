// Stands in for the Play billing client library (decompiled short names): BillingClient.
package b.a.a.a;

import android.app.Activity;

public abstract class d_2 {
    /** Queries the details of the products in params. */
    public abstract void a(n params, j listener);

    /** Queries the owned purchases of the type in params. */
    public abstract void a(o params, l listener);

    /** Acknowledges the purchase whose token is in params. */
    public abstract void a(b_2 params, c_2 listener);

    /** Launches the billing flow; its outcome reaches the purchases-updated listener. */
    public abstract h a(Activity activity, g params);
}
